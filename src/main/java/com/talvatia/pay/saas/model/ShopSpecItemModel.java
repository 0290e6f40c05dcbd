package com.talvatia.pay.saas.model;

/**
 * A spec item of the shop's attribute templates, as AttriOrderData lists them for an order.
 */
public class ShopSpecItemModel extends SpecItemModel {
}
