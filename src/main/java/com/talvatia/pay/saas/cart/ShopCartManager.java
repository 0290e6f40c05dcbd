/*
 * Keeps the current cart as a single in-memory list behind a singleton. Adding, copying and
 * clearing are synchronized on the instance, so calls from different threads do not interleave
 * inside the list.
 */
package com.talvatia.pay.saas.cart;

import com.talvatia.pay.saas.model.CartProductModel;
import com.talvatia.pay.saas.model.ProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前购物车（内存）
 */
public final class ShopCartManager {

    private static final ShopCartManager INSTANCE = new ShopCartManager();

    private final List<CartProductModel> cartList = new ArrayList<>();

    private ShopCartManager() {
    }

    public static ShopCartManager getInstance() {
        return INSTANCE;
    }

    /** 加入一行未下单商品，数量 1，实收按售价 */
    public CartProductModel addProduct(ProductModel productModel) {
        // This method is not synchronized. It only builds the new line and then adds it through
        // the synchronized addLine.
        CartProductModel line = new CartProductModel();
        line.setProductModel(productModel);
        line.setCount(1);
        // The pay amount starts at the undiscounted total; a 300-fen product at count 1 gives 300.
        line.setCurrentGoodsPayAmt(CartHelps.getTotalAmt(line));
        return addLine(line);
    }

    public synchronized CartProductModel addLine(CartProductModel line) {
        cartList.add(line);
        return line;
    }

    /** 商品行，按加入顺序（购物车不含附加行） */
    public synchronized List<CartProductModel> getProductNoExtList() {
        // Returns a copy, so callers can iterate or change it without the lock. The line objects
        // inside are the same as in the cart.
        return new ArrayList<>(cartList);
    }

    public synchronized void clear() {
        cartList.clear();
    }
}
