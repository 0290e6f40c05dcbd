/*
 * Shows a read-only preview of the shop cart in two sections, lines not yet ordered and lines
 * already ordered, each grouped by top-level product type. refreshData reads the cart, drops lines
 * that have no product data and lines whose order line is deleted, and passes each half to
 * addSectionRows. addSectionRows flattens section, group and product rows into the shared rowList,
 * which PreviewAdapter renders. Type lookups go through findLevel1TypeModel and are cached per
 * goods id for the dialog's lifetime. Toggling the merge checkbox rebuilds everything, so initView
 * must bind the views before the first refreshData.
 */
package com.talvatia.pay.saas.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.cart.CartHelps;
import com.talvatia.pay.saas.cart.ShopCartManager;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.CartProductModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductTypeModel;
import com.talvatia.pay.saas.model.TypeBindProductModel;
import com.talvatia.pay.saas.utils.StringHelp;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductPreviewDialog extends BaseDialogFragment {

    /**
     * Row kinds stored in PreviewRow.type; getView shows exactly one of the three sub-layouts per
     * row, and any value other than section or group is drawn as a product.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_GROUP   = 1;
    private static final int TYPE_PRODUCT = 2;

    private CheckBox       mergeSameCb;
    private TextView       totalCountTv;
    private TextView       payAmtTv;
    private PreviewAdapter adapter;

    /**
     * Flat list rebuilt on every refresh, read by PreviewAdapter: for each non-empty section, one
     * section row, then per type a group row followed by its product rows.
     */
    private final List<PreviewRow>               rowList      = new ArrayList<>();
    /**
     * Keyed by goods id, not type id, and never cleared, so each goods id hits the database at
     * most once per dialog instance.
     */
    private final Map<Long, ProductTypeModel>    typeCacheMap = new HashMap<>();
    /**
     * Shared fallback type with id 0, created lazily once, so all goods without a usable bound
     * type land in the same group.
     */
    private       ProductTypeModel               noTypeModel;

    public ProductPreviewDialog() {
        super();
        this.isCanKeyBoard = false;
        this.isFullWindow = false;
    }

    @Override
    protected void initView() {
        mergeSameCb = findViewById(R.id.mergeSameCb);
        totalCountTv = findViewById(R.id.totalCountTv);
        payAmtTv = findViewById(R.id.payAmtTv);
        ListView listView = findViewById(R.id.listView);
        adapter = new PreviewAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.closeIv).setOnClickListener(v -> dismiss());

        // Every toggle rebuilds rowList from the cart, since merging changes how product rows are
        // keyed.
        mergeSameCb.setOnCheckedChangeListener((buttonView, isChecked) -> refreshData());
        refreshData();
    }

    /**
     * The footer total adds getCurrentGoodsPayAmt of each kept line, while section, group and
     * product amounts use CartHelps.getTotalAmt, so the footer and the section totals come from
     * different calculations.
     */
    private void refreshData() {
        List<CartProductModel> noOrderList = new ArrayList<>();
        List<CartProductModel> orderedList = new ArrayList<>();
        long totalPayAmt = 0;
        for (CartProductModel model : ShopCartManager.getInstance().getProductNoExtList()) {
            OrderProductModel orderModel = model.getOrderProductModel();
            if (orderModel == null) {
                // Unordered lines without a product model are skipped because getGoodsId and
                // getProductName would need one.
                if (model.getProductModel() == null) {
                    continue;
                }
                noOrderList.add(model);
            } else if (orderModel.isDelete()) {
                continue;
            } else {
                orderedList.add(model);
            }
            // Reached only for kept lines; the continue statements skip deleted order lines and
            // lines with no product.
            totalPayAmt += model.getCurrentGoodsPayAmt();
        }

        // Cleared before both sections are appended so a checkbox toggle does not duplicate rows.
        rowList.clear();
        PreviewRow noOrderRow = addSectionRows(I18nUtils.getString(R.string.wei_xia_dan), noOrderList);
        PreviewRow orderedRow = addSectionRows(I18nUtils.getString(R.string.yi_xia_dan), orderedList);
        // Kinds count displayed product rows, so with merge on, two identical lines count as one
        // kind; copies count each weighed line as one.
        int totalKind = noOrderRow.itemCount + orderedRow.itemCount;
        double totalCount = noOrderRow.copies + orderedRow.copies;

        totalCountTv.setText(I18nUtils.getString(R.string.shang_pin_yu_lan_gong_ji, String.valueOf(totalKind),
                StringHelp.formatDoubleCount(totalCount)));
        payAmtTv.setText(I18nUtils.getString(R.string.shang_pin_yu_lan_shi_shou, StringHelp.formatSymbolMoneyFen(totalPayAmt)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one section's rows to rowList and returns its section row with summed totals. An
     * empty list adds nothing to rowList, so no header is shown, but the returned row still
     * supplies zero totals to refreshData.
     */
    private PreviewRow addSectionRows(String sectionName, List<CartProductModel> productList) {
        PreviewRow sectionRow = new PreviewRow(TYPE_SECTION, sectionName);
        if (productList.isEmpty()) {
            return sectionRow;
        }

        boolean mergeSame = mergeSameCb.isChecked();
        // Linked maps keep groups, and products within a group, in the order their first cart line
        // appears.
        Map<Long, PreviewRow> groupRowMap = new LinkedHashMap<>();
        Map<Long, Map<String, PreviewRow>> productRowMap = new LinkedHashMap<>();
        for (int index = 0; index < productList.size(); index++) {
            CartProductModel cartModel = productList.get(index);
            ProductTypeModel typeModel = findLevel1TypeModel(getGoodsId(cartModel));
            PreviewRow groupRow = groupRowMap.get(typeModel.getTypeId());
            if (groupRow == null) {
                groupRow = new PreviewRow(TYPE_GROUP, typeModel.getTypeName());
                groupRowMap.put(typeModel.getTypeId(), groupRow);
                productRowMap.put(typeModel.getTypeId(), new LinkedHashMap<>());
            }

            String productName = getProductName(cartModel);
            // With merge on, lines with the same goods id and display name share a row, e.g. two
            // lines of goods 12 named "Tea" both use key "12_Tea"; with merge off the list index
            // gives every line its own row.
            String productKey = mergeSame ? getGoodsId(cartModel) + "_" + productName : String.valueOf(index);
            Map<String, PreviewRow> productRows = productRowMap.get(typeModel.getTypeId());
            PreviewRow productRow = productRows.get(productKey);
            if (productRow == null) {
                productRow = new PreviewRow(TYPE_PRODUCT, productName);
                productRows.put(productKey, productRow);
                // Raised only when a new product row is created, so it counts displayed rows
                // rather than cart lines.
                groupRow.itemCount++;
            }

            // A weighed line counts as one copy whatever its weight: a 0.35 line adds 1 to copies
            // but 0.35 to count, while a line of 3 ordinary items adds 3 to both.
            double copies = isWeighGoods(cartModel) ? 1 : cartModel.getCount();
            long payAmt = CartHelps.getTotalAmt(cartModel);
            productRow.count += cartModel.getCount();
            productRow.copies += copies;
            productRow.amt += payAmt;
            groupRow.copies += copies;
            groupRow.amt += payAmt;
        }

        // The section row is added before its groups while its totals are still zero; it is filled
        // by the loop below, before the adapter is notified.
        rowList.add(sectionRow);
        for (Map.Entry<Long, PreviewRow> entry : groupRowMap.entrySet()) {
            PreviewRow groupRow = entry.getValue();
            sectionRow.itemCount += groupRow.itemCount;
            sectionRow.copies += groupRow.copies;
            sectionRow.amt += groupRow.amt;
            rowList.add(groupRow);
            rowList.addAll(productRowMap.get(entry.getKey()).values());
        }
        return sectionRow;
    }

    /**
     * Resolves a goods id to its first bound type that still exists, replacing it with its parent
     * when pid is positive and that parent exists. Only one level is climbed, so a type two levels
     * deep yields its direct parent. Goods with no bindings or no existing bound type get
     * noTypeModel, and every result, including the fallback, is cached.
     */
    private ProductTypeModel findLevel1TypeModel(long goodsId) {
        ProductTypeModel cacheModel = typeCacheMap.get(goodsId);
        if (cacheModel != null) {
            return cacheModel;
        }

        ProductTypeModel resultModel = null;
        List<TypeBindProductModel> bindList = SqliteProductManager.getInstance().getBindProductTypeByProductId(goodsId);
        if (bindList != null) {
            for (TypeBindProductModel bindModel : bindList) {
                ProductTypeModel typeModel = SqliteProductManager.getInstance().findProductType(bindModel.getTypeId());
                if (typeModel == null) {
                    continue;
                }
                resultModel = typeModel;
                if (resultModel.getPid() > 0) {
                    ProductTypeModel parentModel = SqliteProductManager.getInstance().findProductType(resultModel.getPid());
                    if (parentModel != null) {
                        resultModel = parentModel;
                    }
                }
                break;
            }
        }

        if (resultModel == null) {
            if (noTypeModel == null) {
                noTypeModel = new ProductTypeModel();
                noTypeModel.setTypeId(0L);
                noTypeModel.setTypeName(I18nUtils.getString(R.string.print_ungrouped_product));
            }
            resultModel = noTypeModel;
        }
        typeCacheMap.put(goodsId, resultModel);
        return resultModel;
    }

    /**
     * Order line data wins over the product model; refreshData only passes lines where at least
     * one of them is present.
     */
    private long getGoodsId(CartProductModel cartModel) {
        if (cartModel.getOrderProductModel() != null) {
            return cartModel.getOrderProductModel().getGoodsId();
        }
        return cartModel.getProductModel().getGoodsId();
    }

    /**
     * Ordered lines use the order line's print spec name; unordered package products use the goods
     * name and other products the spec name.
     */
    private String getProductName(CartProductModel cartModel) {
        OrderProductModel orderModel = cartModel.getOrderProductModel();
        if (orderModel != null) {
            return orderModel.getPrintProductSpecNameMainLanguage();
        }
        ProductModel productModel = cartModel.getProductModel();
        return productModel.isPackage() ? productModel.getGoodsNameMainLanguage() : productModel.getProductSpecName();
    }

    private boolean isWeighGoods(CartProductModel cartModel) {
        if (cartModel.getOrderProductModel() != null) {
            return cartModel.getOrderProductModel().isWeighGoods();
        }
        return cartModel.getProductModel().isWeighGoods();
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_product_preview_layout;
    }

    /**
     * count sums quantities, including weights, while copies counts weighed lines as one; amt is
     * in fen; itemCount is only filled on section and group rows.
     */
    private static class PreviewRow {
        int    type;
        String name;
        int    itemCount;
        double count;
        double copies;
        long   amt;

        PreviewRow(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private static class ViewHolder {
        View     sectionLayout;
        View     groupLayout;
        View     productLayout;
        TextView sectionNameTv;
        TextView sectionAmtTv;
        TextView groupNameTv;
        TextView groupCountTv;
        TextView productNameTv;
        TextView productCountTv;
        TextView productAmtTv;

        ViewHolder(View view) {
            sectionLayout = view.findViewById(R.id.sectionLayout);
            groupLayout = view.findViewById(R.id.groupLayout);
            productLayout = view.findViewById(R.id.productLayout);
            sectionNameTv = view.findViewById(R.id.sectionNameTv);
            sectionAmtTv = view.findViewById(R.id.sectionAmtTv);
            groupNameTv = view.findViewById(R.id.groupNameTv);
            groupCountTv = view.findViewById(R.id.groupCountTv);
            productNameTv = view.findViewById(R.id.productNameTv);
            productCountTv = view.findViewById(R.id.productCountTv);
            productAmtTv = view.findViewById(R.id.productAmtTv);
        }
    }

    private class PreviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rowList.size();
        }

        @Override
        public Object getItem(int position) {
            return rowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever rowList is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_preview_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PreviewRow row = rowList.get(position);
            // One item layout holds all three row kinds; because views are recycled, all three
            // visibilities are set on every bind.
            holder.sectionLayout.setVisibility(row.type == TYPE_SECTION ? View.VISIBLE : View.GONE);
            holder.groupLayout.setVisibility(row.type == TYPE_GROUP ? View.VISIBLE : View.GONE);
            holder.productLayout.setVisibility(row.type == TYPE_PRODUCT ? View.VISIBLE : View.GONE);
            switch (row.type) {
                case TYPE_SECTION:
                    holder.sectionNameTv.setText(I18nUtils.getString(R.string.shang_pin_yu_lan_fen_qu, row.name,
                            StringHelp.formatDoubleCount(row.copies)));
                    holder.sectionAmtTv.setText(I18nUtils.getString(R.string.shang_pin_yu_lan_he_ji, StringHelp.formatSymbolMoneyFen(row.amt)));
                    break;
                case TYPE_GROUP:
                    holder.groupNameTv.setText(row.name);
                    holder.groupCountTv.setText(I18nUtils.getString(R.string.shang_pin_yu_lan_fen_zu, StringHelp.formatDoubleCount(row.copies),
                            String.valueOf(row.itemCount)));
                    break;
                default:
                    holder.productNameTv.setText(row.name);
                    // Product rows show count, which includes weights, whereas section and group
                    // rows show copies.
                    holder.productCountTv.setText("x" + StringHelp.formatDoubleCount(row.count));
                    holder.productAmtTv.setText(StringHelp.formatSymbolMoneyFen(row.amt));
                    break;
            }
            return convertView;
        }
    }
}
