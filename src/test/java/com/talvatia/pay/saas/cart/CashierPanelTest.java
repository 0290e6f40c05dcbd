/*
 * Drives the started app's cashier panel under Robolectric, using the app's sample data. A shared
 * setup waits until the panel shows nine product tiles and two tables. The tests then cover
 * several parts of the panel. They read tile badges, including one that appears once its lunch
 * window opens under a faked time zone, and check that tiles do not overlap. They also check the
 * cart preview dialog, the saved order of the action bar, group ticking and the sub-table state
 * dots. The helpers read views through their adapters, and read private fields or callbacks by
 * reflection.
 */
package com.talvatia.pay.saas.cart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.calc.PromotionBadgeIndex;
import com.talvatia.pay.saas.dialog.ProductPreviewDialog;
import com.talvatia.pay.saas.jarmodel.ProductPromotionModel;
import com.talvatia.pay.saas.views.CashierPanelView;
import com.talvatia.pay.saas.views.SubTableStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The cashier panel's jobs, from the start: sign in, CASHIER. */
@RunWith(RobolectricTestRunner.class)
public class CashierPanelTest {
    private Main2024Activity activity;
    private CashierPanelView panel;

    @Before
    public void start() {
        // The cart manager is a process-wide singleton, so lines left by an earlier test would
        // carry into this one.
        ShopCartManager.getInstance().clear();
        activity = AppTestSupport.startApp();
        // The grid and the table list fill after startup, so the panel is read only once both hold
        // their expected counts.
        AppTestSupport.waitFor(() -> activity.getCurrentPanel() instanceof CashierPanelView
                && grid().getAdapter().getCount() == 9
                && ((ViewGroup) activity.findViewById(R.id.cashierTableList)).getChildCount() == 2);
        panel = (CashierPanelView) activity.getCurrentPanel();
    }

    @Test
    public void tilesShowTheirLivePromotionsAndATimedOneWhenItsWindowOpens() throws Exception {
        // Badges appear only after the index is built, so the test waits for tile 1's badge first.
        AppTestSupport.waitFor(() -> !badge(1).isEmpty());
        assertEquals("绿茶九折", badge(0));
        // A tile with two live promotions joins their titles with " / ".
        assertEquals("柠檬茶特价 / 绿茶九折", badge(1));
        assertEquals("", badge(2));

        // Local time is set 1.5 s before 12:00; the promotion runs 12:00-13:00.
        TimeZone zone = TimeZone.getDefault();
        long dayMs = 24 * 3600_000L;
        // Chooses a zone offset that makes local time 1.5 s before noon. If the UTC time is
        // 03:00:00, the offset is 12 h - 1.5 s - 3 h = 8:59:58.5, so local time is 11:59:58.5.
        // Offsets over half a day are folded to negative ones, keeping them within about ±12 h.
        long offset = Math.floorMod(12 * 3600_000L - 1500 - System.currentTimeMillis(), dayMs);
        // The default zone is global to the JVM, so it is restored in the finally block.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > dayMs / 2 ? offset - dayMs : offset), "Test"));
        try {
            ProductPromotionModel lunch = new ProductPromotionModel();
            lunch.setPromotionId(9L);
            lunch.setPromotionType("01");
            lunch.setPromotionMemo("午市特价");
            lunch.setGoodsIdList(List.of(21L));
            lunch.setHasExpire("1");
            lunch.setStartHours("1200");
            lunch.setEndHours("1300");
            // The index now holds only the lunch rule for goods 21, so the earlier badges must
            // clear, as the next wait shows.
            PromotionBadgeIndex.getInstance().updatePromotions(List.of(lunch), List.of(), Map.of(), null);
            AppTestSupport.waitFor(() -> badge(1).isEmpty());
            assertEquals("", badge(2));

            // The real sleep moves the wall clock past noon. idleFor then advances the main looper
            // by 2 s so that any rebuild scheduled for the window's start can run.
            Thread.sleep(1600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppTestSupport.waitFor(() -> !badge(2).isEmpty());
            assertEquals("午市特价", badge(2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void everyBadgeShowsWholeAsNoTileCoversAnother() {
        // Rects are only meaningful once the grid has all nine children laid out with no pending
        // layout.
        AppTestSupport.waitFor(() -> !badge(1).isEmpty() && grid().getChildCount() == 9 && !grid().isLayoutRequested());
        Rect tile = new Rect();
        Rect other = new Rect();
        // Each pair of tiles is compared once, j starting after i; the qualifier above fixes a
        // 1280x800 dp screen.
        for (int i = 0; i < grid().getChildCount(); i++) {
            grid().getChildAt(i).getHitRect(tile);
            for (int j = i + 1; j < grid().getChildCount(); j++) {
                grid().getChildAt(j).getHitRect(other);
                assertFalse(Rect.intersects(tile, other));
            }
        }
    }

    @Test
    public void previewShowsSectionsTypeGroupsAndTotalsAndMergesSameProducts() {
        // Position 0 is tapped twice, so the same product forms two cart lines: 2 x ¥5.00 + ¥10.00
        // = ¥20.00.
        tapProducts(0, 0, 2);
        clickAction("preview");
        ProductPreviewDialog dialog = (ProductPreviewDialog) activity.getSupportFragmentManager().findFragmentByTag("ProductPreviewDialog");
        View view = dialog.getView();

        assertEquals(List.of("未下单（3 份）|合计：¥20.00", "饮品|2 份 / 2 种", "茉莉绿茶|x1|¥5.00", "茉莉绿茶|x1|¥5.00",
                "水果|1 份 / 1 种", "苹果|x1|¥10.00"), rows(view.findViewById(R.id.listView)));
        assertEquals("共 3 种，3 件", text(view, R.id.totalCountTv));
        assertEquals("实收：¥20.00", text(view, R.id.payAmtTv));

        ((CheckBox) view.findViewById(R.id.mergeSameCb)).setChecked(true);
        // Merging folds the two equal lines into one with x2, so the drinks group counts 1 kind
        // and the totals 2 kinds, still 3 pieces.
        assertEquals(List.of("未下单（3 份）|合计：¥20.00", "饮品|2 份 / 1 种", "茉莉绿茶|x2|¥10.00",
                "水果|1 份 / 1 种", "苹果|x1|¥10.00"), rows(view.findViewById(R.id.listView)));
        assertEquals("共 2 种，3 件", text(view, R.id.totalCountTv));

        view.findViewById(R.id.closeIv).performClick();
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ProductPreviewDialog") == null);
    }

    @Test
    public void sortDialogOrderIsSavedAndAppliedAndResetRestoresTheDefaults() throws Exception {
        // Default order of the action bar's buttons, read from their tags.
        assertEquals(List.of("preview", "group", "sort"), actionKeys());
        clickAction("sort");
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sortRecyclerView);
        // The dialog's grid gets no layout by itself here; view holders exist only after it is
        // measured and laid out.
        layout(grid);
        // Moves the first action to the third slot, giving group, sort, preview.
        drag(grid, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        assertEquals(List.of("group", "sort", "preview"), actionKeys());

        clickAction("sort");
        // Reopening the dialog shows the saved order, mapped back to keys from the shown labels.
        assertEquals(List.of("group", "sort", "preview"), labelsIn(ShadowDialog.getLatestDialog().findViewById(R.id.sortRecyclerView)));
        ShadowDialog.getLatestDialog().findViewById(R.id.resetTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        assertEquals(List.of("preview", "group", "sort"), actionKeys());
    }

    @Test
    public void groupsListTheirProductsAndAGroupIsTickedOnlyWhenAllItsLinesAre() {
        tapProducts(0, 1, 3);
        ListView cartList = activity.findViewById(R.id.cashierCartList);
        // Only the first cart line is selected, and the drinks group stays unticked with one of
        // its two lines chosen.
        cartList.performItemClick(null, 0, 0);
        clickAction("group");
        ListView groupList = activity.findViewById(R.id.cashierGroupList);
        assertEquals(View.VISIBLE, groupList.getVisibility());
        assertEquals(List.of("饮品|1.茉莉绿茶\n2.柠檬绿茶|false", "未分组商品|1.纸巾|false"), groups(groupList));

        // Ticking a group toggles it; the second click clears it again.
        groupList.performItemClick(null, 0, 0);
        assertEquals(List.of("饮品|1.茉莉绿茶\n2.柠檬绿茶|true", "未分组商品|1.纸巾|false"), groups(groupList));
        groupList.performItemClick(null, 0, 0);
        assertEquals(List.of("饮品|1.茉莉绿茶\n2.柠檬绿茶|false", "未分组商品|1.纸巾|false"), groups(groupList));
    }

    @Test
    public void tablesShowTheirSubTableStatesAsDotsWithAnOverflowDot() throws Exception {
        ViewGroup tables = activity.findViewById(R.id.cashierTableList);
        assertEquals("大厅1", text(tables.getChildAt(0), R.id.cashierTableNameTv));
        SubTableStateView dots = tables.getChildAt(0).findViewById(R.id.cashierSubTableState);
        int gray = activity.getColor(R.color.gray_60);
        // Table 0's dots: the open, ordered and printed state colours, gray, then a fixed colour.
        // These are read from the view's private field, and the overflow flag is set as well.
        assertArrayEquals(new int[]{activity.getColor(R.color.table_state_open), activity.getColor(R.color.table_state_order),
                activity.getColor(R.color.table_state_print), gray, Color.parseColor("#9d9d9d")}, (int[]) field(dots, "dotColors"));
        assertTrue((boolean) field(dots, "overflow"));

        SubTableStateView none = tables.getChildAt(1).findViewById(R.id.cashierSubTableState);
        // Table 1 has no sub-table states, so no dots.
        assertEquals(0, ((int[]) field(none, "dotColors")).length);
    }

    private GridView grid() {
        return activity.findViewById(R.id.cashierProductGrid);
    }

    /** The badge text the tile at this position shows. */
    private String badge(int position) {
        // Builds a fresh tile through the adapter instead of reading on-screen children. A
        // position works even when it is not laid out, and a hidden badge counts as "".
        TextView badge = grid().getAdapter().getView(position, null, grid()).findViewById(R.id.cashierProductBadgeTv);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private void tapProducts(int... positions) {
        for (int position : positions) {
            grid().performItemClick(null, position, 0);
        }
    }

    private void clickAction(String key) {
        activity.findViewById(R.id.cashierActionBar).findViewWithTag(key).performClick();
        AppTestSupport.waitFor(() -> true);
    }

    private List<String> actionKeys() {
        ViewGroup bar = activity.findViewById(R.id.cashierActionBar);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            keys.add((String) bar.getChildAt(i).getTag());
        }
        return keys;
    }

    private static void layout(View view) {
        // An exact 480x240 px measure and layout makes the RecyclerView bind holders, which
        // findViewHolderForAdapterPosition needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 240);
    }

    /** Moves an item as a drag over the grid does: through the dialog's ItemTouchHelper callback. */
    private static void drag(RecyclerView grid, int from, int to) throws Exception {
        // The touch helper is the grid's first item decoration; its callback sits in the private
        // field mCallback.
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(helper, "mCallback");
        // Moves step by step through adjacent swaps and lays the grid out again each time so the
        // holders match the new order. Only forward moves are handled; for from >= to nothing
        // happens.
        for (int i = from; i < to; i++) {
            layout(grid);
            callback.onMove(grid, grid.findViewHolderForAdapterPosition(i), grid.findViewHolderForAdapterPosition(i + 1));
        }
    }

    private static List<String> labelsIn(RecyclerView grid) {
        layout(grid);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            labels.add(text(grid.findViewHolderForAdapterPosition(i).itemView, R.id.actionNameTv));
        }
        // Any label other than the preview and group labels maps to "sort".
        return labels.stream().map(l -> l.equals("预览") ? "preview" : l.equals("按分组") ? "group" : "sort").toList();
    }

    /** Each row's visible texts joined by "|". */
    static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(adapter.getView(i, null, listView), texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static List<String> groups(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(text(row, R.id.groupNameTv) + "|" + text(row, R.id.productListTv) + "|"
                    + ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and all their children are skipped; the texts come out in depth-first
        // order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Walks up superclasses until the field is found. A name absent everywhere ends in a
     * NullPointerException once getSuperclass returns null past Object.
     */
    private static Object field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }
}
