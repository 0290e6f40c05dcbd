/*
 * Fills the shared cart singleton and a saved catalogue, opens ProductPreviewDialog in a
 * Robolectric activity and reads back its list rows and totals. The catalogue gives Tea a type two
 * levels deep (Green tea under Drinks under Root) and Apple no type at all. The expected rows
 * therefore show whether a line is filed under its type's parent, and where untyped goods land.
 * Lines not yet ordered and lines carrying an order model fall into separate sections, each with
 * its own count and total.
 */
package com.talvatia.pay.saas.cart;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.ProductPreviewDialog;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.CartProductModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductTypeModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The preview's grouping rules: sections, the one-level climb to a parent type, skipped lines. */
@RunWith(RobolectricTestRunner.class)
public class PreviewRulesTest {

    @Before
    public void catalogue() {
        // The cart is a singleton that outlives each test, so it is emptied before the catalogue
        // is saved.
        ShopCartManager.getInstance().clear();
        SqliteProductManager.getInstance().saveProducts(List.of(product(12, "Tea", 5, 500), product(30, "Apple", 0, 1000)),
                List.of(type(1, "Root", 0), type(2, "Drinks", 1), type(5, "Green tea", 2)));
    }

    @Test
    public void sectionsSkipDeletedAndProductlessLinesAndClimbOneTypeLevel() {
        // Tea sits in type 5, whose parent is Drinks (2), and the expected section is Drinks
        // rather than Green tea or Root: one level up, no further.
        CartProductModel tea = ShopCartManager.getInstance().addProduct(SqliteProductManager.getInstance().findProduct(12));
        tea.setCount(2);
        // The pay amount 900 differs from 2 × 500 = 1000. The Tea row and its section show ¥10.00,
        // while the received total adds pay amounts: 900 + 350 = ¥12.50.
        tea.setCurrentGoodsPayAmt(900);
        ShopCartManager.getInstance().addLine(ordered("Apple", 0.35, 350, false));
        // The deleted order line and the line with neither product nor order must both be left out
        // of every row and count.
        ShopCartManager.getInstance().addLine(ordered("Apple", 1, 1000, true));
        ShopCartManager.getInstance().addLine(new CartProductModel());

        View view = show();
        assertEquals(List.of("未下单（2 份）|合计：¥10.00", "Drinks|2 份 / 1 种", "Tea|x2|¥10.00",
                "已下单（1 份）|合计：¥3.50", "未分组商品|1 份 / 1 种", "Apple|x0.35|¥3.50"),
                CashierPanelTest.rows(view.findViewById(R.id.listView)));
        // The weighed Apple line at 0.35 counts as one piece, so there are 2 + 1 = 3 pieces across
        // 2 kinds.
        assertEquals("共 2 种，3 件", CashierPanelTest.text(view, R.id.totalCountTv));
        assertEquals("实收：¥12.50", CashierPanelTest.text(view, R.id.payAmtTv));
    }

    @Test
    public void anEmptyCartPreviewsAsZero() {
        View view = show();
        assertEquals(List.of(), CashierPanelTest.rows(view.findViewById(R.id.listView)));
        assertEquals("共 0 种，0 件", CashierPanelTest.text(view, R.id.totalCountTv));
        assertEquals("实收：¥0.00", CashierPanelTest.text(view, R.id.payAmtTv));
    }

    /**
     * DialogFragment.show only commits a transaction, so the main looper is idled before getView,
     * which would otherwise still be null.
     */
    private static View show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProductPreviewDialog dialog = new ProductPreviewDialog();
        dialog.show(activity.getSupportFragmentManager(), "preview");
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    /**
     * Builds a weighed line for goods 30 that carries an order model, which is what files it in
     * the ordered section; count and pay amount are set on the line as well as the order total.
     */
    private static CartProductModel ordered(String name, double count, long amount, boolean deleted) {
        OrderProductModel order = new OrderProductModel();
        order.setGoodsId(30);
        order.setGoodsName(name);
        order.setWeighGoods(true);
        order.setGoodsTotalAmt(amount);
        order.setDelete(deleted);
        CartProductModel line = new CartProductModel();
        line.setOrderProductModel(order);
        line.setCount(count);
        line.setCurrentGoodsPayAmt(amount);
        return line;
    }

    private static ProductModel product(long goodsId, String name, long typeId, long price) {
        ProductModel product = new ProductModel();
        product.setGoodsId(goodsId);
        product.setGoodsName(name);
        product.setTypeId(typeId);
        product.setDiscountPrice(price);
        return product;
    }

    private static ProductTypeModel type(long typeId, String name, long pid) {
        ProductTypeModel type = new ProductTypeModel();
        type.setTypeId(typeId);
        type.setTypeName(name);
        type.setPid(pid);
        return type;
    }
}
