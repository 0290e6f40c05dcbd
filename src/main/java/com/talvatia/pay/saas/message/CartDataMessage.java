package com.talvatia.pay.saas.message;

/**
 * 商品、分类或桌台已从云端更新到本地库
 */
public class CartDataMessage {
}
