package com.talvatia.pay.saas.http;

/**
 * The cloud's endpoints.
 */
public enum HttpUri {
    LOGIN("/user/login"),
    PRODUCT_LIST("/product/list"),
    PROMOTION_LIST("/promotion/list"),
    DESK_LIST("/desk/list"),
    ORDER_DETAIL("/order/detail"),
    ORDER_PACKAGE_UPDATE("/order/editPackageSelection"),
    THIRD_POS_PAY_PARAMS("/pay/thirdPosPayParams"),
    CUSTOM_PAY_TYPE_LIST("/pay/customPayTypes"),
    PRINT_DEVICE_LIST("/print/device/list"),
    CLOUD_PRINT("/print/cloud"),
    SHIFT_STATISTICS("/shift/statistics"),
    QUEUE_TAKE("/queue/take"),
    UPLOAD_FILE("/file/upload"),
    SEND_MAIL("/mail/send"),
    SHOP_LIST("/shop/list"),
    REPOSITORY_GOODS_LIST("/repository/goods/list"),
    USER_TOKEN("/user/token"),
    ORDER_LIST("/order/list");

    private final String path;

    HttpUri(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
