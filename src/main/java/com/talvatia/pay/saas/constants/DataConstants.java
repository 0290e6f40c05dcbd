package com.talvatia.pay.saas.constants;

public class DataConstants {

    /** Which goods a stock screen lists: all, raw materials only, or goods that are not materials. */
    public enum SCREEN_PRODUCT {
        ALL, MARERIAL, NO_MARERIAL
    }
}
