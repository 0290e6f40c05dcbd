/*
 * Builds the cashier screen from a product grid, a cart list or its category-group view, a row of
 * configurable action buttons and, for desk-business users, a list of main tables with sub-table
 * state dots. Tapping a product adds it to the shared cart and re-reads the cart lines. Tapping a
 * line flips its check, and tapping a group sets every line in it. Button order is kept in a
 * private preferences file, stored separately for desk and order mode. Attaching registers on the
 * event bus and with the badge index, and detaching undoes both. Cart messages reload products and
 * tables, and badge changes redraw the grid.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.adapter.SelectOrderGroupAdapter;
import com.talvatia.pay.saas.calc.PromotionBadgeIndex;
import com.talvatia.pay.saas.cart.CartHelps;
import com.talvatia.pay.saas.cart.ShopCartManager;
import com.talvatia.pay.saas.dialog.CartActionSortDialog;
import com.talvatia.pay.saas.dialog.ProductPreviewDialog;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.manager.ObjectBoxStore;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.message.CartDataMessage;
import com.talvatia.pay.saas.model.CartActionModel;
import com.talvatia.pay.saas.model.CartProductModel;
import com.talvatia.pay.saas.model.DeskInfoModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductTypeModel;
import com.talvatia.pay.saas.model.TypeBindProductModel;
import com.talvatia.pay.saas.model.TypeGroupProductListModel;
import com.talvatia.pay.saas.print.QueueTicketHelps;
import com.talvatia.pay.saas.utils.EventBusHelp;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收银面板：商品（含活动角标）、购物车、操作按钮（预览 / 排序 / 按分组），桌台业务另显示桌台及子桌状态。
 */
public class CashierPanelView extends LinearLayout {

    /**
     * Keys stored in preferences; buildActions shows any other key under the sort name, and
     * onAction ignores it.
     */
    public static final String ACTION_PREVIEW = "preview";
    public static final String ACTION_GROUP = "group";
    public static final String ACTION_SORT = "sort";
    /**
     * Preferences file for button order; KEY_OPEN_DESK and KEY_ORDER each hold a comma-joined key
     * list such as "preview,group,sort".
     */
    private static final String PREFS = "cart_action_sort";
    private static final String KEY_OPEN_DESK = "open_desk";
    private static final String KEY_ORDER = "order";

    private final LinearLayout actionBar;
    private final ListView cartListView;
    private final ListView groupListView;
    private final LinearLayout tableList;
    private final List<ProductModel> products = new ArrayList<>();
    private final List<CartProductModel> cartLines = new ArrayList<>();
    private final List<TypeGroupProductListModel> groups = new ArrayList<>();
    private final ProductAdapter productAdapter = new ProductAdapter();
    private final CartAdapter cartAdapter = new CartAdapter();
    private final SelectOrderGroupAdapter groupAdapter;
    /** 角标索引只弱引用监听者，由面板字段持有 */
    private final Runnable badgeListener = this::onBadgesChanged;
    /**
     * Fixed at construction; it picks which saved button order applies and whether tables are
     * shown.
     */
    private final boolean deskBusi;

    public CashierPanelView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cashier_panel, this, true);
        // A missing user counts as not desk business.
        deskBusi = LoginCtrl.getInstance().getUserModel() != null && LoginCtrl.getInstance().getUserModel().isDeskBusi();
        actionBar = findViewById(R.id.cashierActionBar);
        GridView productGrid = findViewById(R.id.cashierProductGrid);
        productGrid.setAdapter(productAdapter);
        // The grid's product supplies only its goods id; the record re-read by findProduct is what
        // goes into the cart.
        productGrid.setOnItemClickListener((parent, view, position, id) -> addToCart(products.get(position)));
        cartListView = findViewById(R.id.cashierCartList);
        cartListView.setAdapter(cartAdapter);
        cartListView.setOnItemClickListener((parent, view, position, id) -> {
            // Flips checked on the object held in cartLines, then refreshCart re-reads the lines
            // and rebuilds groups if they show.
            CartProductModel line = cartLines.get(position);
            line.checked = !line.checked;
            refreshCart();
        });
        groupListView = findViewById(R.id.cashierGroupList);
        groupAdapter = new SelectOrderGroupAdapter(context);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener((parent, view, position, id) -> toggleGroup(groups.get(position)));
        tableList = findViewById(R.id.cashierTableList);
        // Outside desk business the table box is hidden, and refreshTables adds no rows.
        findViewById(R.id.cashierTableBox).setVisibility(deskBusi ? VISIBLE : GONE);
        findViewById(R.id.cashierQueueBtn).setOnClickListener(v -> QueueTicketHelps.showTakeNumberDialog());
        // Uses the current mode's saved order, or preview, group, sort when none is saved.
        applyActions(loadActions(deskBusi ? KEY_OPEN_DESK : KEY_ORDER));
        // Initial fill; later refreshes come from cart messages, badge changes and this panel's
        // taps.
        refreshProducts();
        refreshCart();
        refreshTables();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached panel gets no events;
        // EventBusHelp.register skips a subscriber already registered.
        EventBusHelp.register(this);
        PromotionBadgeIndex.getInstance().addListener(getContext(), badgeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super, in the reverse order of attaching.
        PromotionBadgeIndex.getInstance().removeListener(badgeListener);
        EventBusHelp.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onCartData(CartDataMessage message) {
        refreshProducts();
        refreshTables();
    }

    /**
     * Badges are read inside getView, so redrawing the grid is enough.
     */
    private void onBadgesChanged() {
        productAdapter.notifyDataSetChanged();
    }

    private void refreshProducts() {
        products.clear();
        // Replaces the whole product list on every call.
        products.addAll(SqliteProductManager.getInstance().findAllProducts());
        productAdapter.notifyDataSetChanged();
    }

    private void addToCart(ProductModel product) {
        ShopCartManager.getInstance().addProduct(SqliteProductManager.getInstance().findProduct(product.getGoodsId()));
        refreshCart();
    }

    private void refreshCart() {
        cartLines.clear();
        cartLines.addAll(ShopCartManager.getInstance().getProductNoExtList());
        cartAdapter.notifyDataSetChanged();
        // Groups are built only while the group list shows; showing it calls refreshCart, which
        // builds them then.
        if (groupListView.getVisibility() == VISIBLE) {
            buildGroups();
        }
    }

    // ---- 操作按钮 ----

    private void applyActions(List<CartActionModel> actions) {
        // Rebuilds every button from scratch; each button's tag holds its action key.
        actionBar.removeAllViews();
        for (CartActionModel action : actions) {
            Button button = new Button(getContext());
            button.setText(action.getName());
            button.setTag(action.getKey());
            button.setOnClickListener(v -> onAction(action.getKey()));
            actionBar.addView(button);
        }
    }

    private void onAction(String key) {
        // Needs the panel's context to be a FragmentActivity, whose fragment manager shows the
        // dialog.
        if (ACTION_PREVIEW.equals(key)) {
            new ProductPreviewDialog().show(((FragmentActivity) getContext()).getSupportFragmentManager(), "ProductPreviewDialog");
        } else if (ACTION_SORT.equals(key)) {
            showSortDialog();
        } else if (ACTION_GROUP.equals(key)) {
            // Swaps lists: the cart list shows exactly when the group list is hidden, and
            // refreshCart then builds groups if they became visible.
            groupListView.setVisibility(groupListView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            cartListView.setVisibility(groupListView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            refreshCart();
        }
    }

    private void showSortDialog() {
        // A one-element array lets the reset lambda reach the dialog while it is being built,
        // since a local cannot be used in its own initializer.
        CartActionSortDialog[] dialog = new CartActionSortDialog[1];
        // Both orders are passed with the current mode's index (0 desk, 1 order); saving stores
        // both lists and applies only the current mode's.
        dialog[0] = new CartActionSortDialog(getContext(), loadActions(KEY_OPEN_DESK), loadActions(KEY_ORDER), deskBusi ? 0 : 1,
                (openDeskList, orderList) -> {
                    // apply writes in the background while the buttons are rebuilt at once from
                    // the returned list.
                    prefs().edit().putString(KEY_OPEN_DESK, joinKeys(openDeskList)).putString(KEY_ORDER, joinKeys(orderList)).apply();
                    applyActions(deskBusi ? openDeskList : orderList);
                });
        // Reset gives both lists the default order inside the dialog; this listener writes nothing
        // to preferences.
        dialog[0].setOnResetListener(() -> dialog[0].resetData(defaultActions(), defaultActions()));
        dialog[0].show();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<CartActionModel> defaultActions() {
        return buildActions(Arrays.asList(ACTION_PREVIEW, ACTION_GROUP, ACTION_SORT));
    }

    /** 已保存的顺序，未保存为默认顺序 */
    private List<CartActionModel> loadActions(String listKey) {
        String saved = prefs().getString(listKey, null);
        // A saved "group,preview" gives two buttons in that order; an empty saved string splits to
        // one empty key, shown as a sort-named button.
        return saved == null ? defaultActions() : buildActions(Arrays.asList(saved.split(",")));
    }

    private static List<CartActionModel> buildActions(List<String> keys) {
        List<CartActionModel> result = new ArrayList<>();
        for (String key : keys) {
            // Unknown keys get the sort name but keep their own key.
            int nameRes = ACTION_PREVIEW.equals(key) ? R.string.cart_action_preview
                    : ACTION_GROUP.equals(key) ? R.string.cart_action_group : R.string.cart_action_sort;
            result.add(new CartActionModel(key, I18nUtils.getString(nameRes)));
        }
        return result;
    }

    private static String joinKeys(List<CartActionModel> actions) {
        List<String> keys = new ArrayList<>();
        for (CartActionModel action : actions) {
            keys.add(action.getKey());
        }
        // Preview then group joins to "preview,group", the format loadActions splits.
        return String.join(",", keys);
    }

    // ---- 按分组选择 ----

    /** 购物车行按一级分类分组，无分类的进“未分组商品” */
    private void buildGroups() {
        // LinkedHashMap keeps groups in the order their first cart line appears.
        Map<Long, TypeGroupProductListModel> groupMap = new LinkedHashMap<>();
        for (CartProductModel line : cartLines) {
            // Lines with an order product take its goods id; other lines use the product model's.
            long goodsId = line.getOrderProductModel() != null ? line.getOrderProductModel().getGoodsId() : line.getProductModel().getGoodsId();
            ProductTypeModel type = findLevel1Type(goodsId);
            // Groups are keyed by type id, and each group is built on the type of its first line.
            TypeGroupProductListModel group = groupMap.get(type.getTypeId());
            if (group == null) {
                group = new TypeGroupProductListModel(type);
                groupMap.put(type.getTypeId(), group);
            }
            group.cartList.add(line);
        }
        groups.clear();
        groups.addAll(groupMap.values());
        // The adapter is handed the panel's own groups list.
        groupAdapter.setDataList(groups);
    }

    private static ProductTypeModel findLevel1Type(long goodsId) {
        SqliteProductManager manager = SqliteProductManager.getInstance();
        // The first binding whose type still exists decides; later bindings are ignored.
        for (TypeBindProductModel bind : manager.getBindProductTypeByProductId(goodsId)) {
            ProductTypeModel type = manager.findProductType(bind.getTypeId());
            if (type != null) {
                // A type with pid > 0 is replaced by its parent when that exists: type 12 with pid
                // 3 gives type 3. Only one level is climbed, and a missing parent keeps the type
                // itself.
                ProductTypeModel parent = type.getPid() > 0 ? manager.findProductType(type.getPid()) : null;
                return parent != null ? parent : type;
            }
        }
        // Products with no existing bound type get a fresh, unsaved type named from the ungrouped
        // string.
        ProductTypeModel ungrouped = new ProductTypeModel();
        ungrouped.setTypeName(I18nUtils.getString(R.string.print_ungrouped_product));
        return ungrouped;
    }

    /** 整组已勾选则全部取消，否则全部勾选 */
    private void toggleGroup(TypeGroupProductListModel group) {
        boolean check = !groupAdapter.isGroupChecked(group);
        for (CartProductModel line : group.cartList) {
            line.checked = check;
        }
        refreshCart();
    }

    // ---- 桌台 ----

    /** 主桌（无 parentTermId）各一行，子桌状态画成圆点 */
    private void refreshTables() {
        tableList.removeAllViews();
        // Also no rows when the object store is not open.
        if (!deskBusi || ObjectBoxStore.get() == null) {
            return;
        }
        // All desks are read once; sub-tables are found by scanning the same list for each main
        // desk.
        List<DeskInfoModel> desks = ObjectBoxStore.box(DeskInfoModel.class).getAll();
        for (DeskInfoModel desk : desks) {
            // A desk with a non-empty parentTermId is a sub-table and gets no row of its own.
            if (desk.getParentTermId() != null && !desk.getParentTermId().isEmpty()) {
                continue;
            }
            List<Integer> colors = new ArrayList<>();
            for (DeskInfoModel sub : desks) {
                // A main desk with a null termId collects no dots; the sub-tables that match keep
                // store order.
                if (desk.getTermId() != null && desk.getTermId().equals(sub.getParentTermId())) {
                    colors.add(SubTableStateView.getStateColor(sub));
                }
            }
            // Unboxed into an int array for SubTableStateView.
            int[] colorArray = new int[colors.size()];
            for (int i = 0; i < colorArray.length; i++) {
                colorArray[i] = colors.get(i);
            }
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_cashier_table, tableList, false);
            ((TextView) row.findViewById(R.id.cashierTableNameTv)).setText(desk.getTableNm());
            ((SubTableStateView) row.findViewById(R.id.cashierSubTableState)).setStateColors(colorArray, colorArray.length);
            // Each row is tagged with its desk's termId.
            row.setTag(desk.getTermId());
            tableList.addView(row);
        }
    }

    private class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The goods id serves as the item id.
            return products.get(position).getGoodsId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView, but finds the child views again on every bind.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cashier_product, parent, false);
            ProductModel product = products.get(position);
            ((TextView) view.findViewById(R.id.cashierProductNameTv)).setText(product.getGoodsNameMainLanguage());
            ((TextView) view.findViewById(R.id.cashierProductPriceTv)).setText(StringHelp.formatSymbolMoneyFen(product.getDiscountPrice()));
            String badge = PromotionBadgeIndex.getInstance().getBadge(product.getGoodsId());
            TextView badgeTv = view.findViewById(R.id.cashierProductBadgeTv);
            badgeTv.setText(badge);
            // getBadge returns an empty string for no badge, and INVISIBLE keeps the cell the same
            // size either way.
            badgeTv.setVisibility(badge.isEmpty() ? INVISIBLE : VISIBLE);
            return view;
        }
    }

    private class CartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cartLines.size();
        }

        @Override
        public Object getItem(int position) {
            return cartLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Cart lines have no id here, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cashier_cart, parent, false);
            CartProductModel line = cartLines.get(position);
            // A line without a product model takes the order product's main-language spec name.
            String name = line.getProductModel() != null ? line.getProductModel().getProductSpecName()
                    : line.getOrderProductModel().getProductSpecNameMainLanguage();
            ((TextView) view.findViewById(R.id.cashierCartNameTv)).setText((line.checked ? "☑ " : "☐ ") + name);
            ((TextView) view.findViewById(R.id.cashierCartCountTv)).setText("x" + StringHelp.formatDoubleCount(line.getCount()));
            ((TextView) view.findViewById(R.id.cashierCartAmtTv)).setText(StringHelp.formatSymbolMoneyFen(CartHelps.getTotalAmt(line)));
            return view;
        }
    }
}
