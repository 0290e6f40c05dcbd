/*
 * Holds the signed-in user's shop, business flags, permission codes and session token as sign-in
 * returns them. Lombok @Data adds accessors, equals and hashCode over every field.
 */
package com.talvatia.pay.saas.model;

import java.util.List;

import lombok.Data;

/**
 * The signed-in user and shop, as the cloud answers the sign-in.
 */
@Data
public class UserModel {
    private String busiModel;
    private String dataLimit;
    private boolean deskBusi;
    private boolean lightBusi;
    private boolean oldManEat;
    private boolean showReserveCellOrder;
    private boolean supplyChain2;
    private boolean singleShop;
    private long shopId;
    private String shopName;
    private String cashierName;
    private String email;
    private boolean notPayBarcode;
    /**
     * The permission helpers search these codes with contains; when the list is null, no
     * permission is held.
     */
    private List<String> permissions;
    private String reportUrl;
    private String token;
    private long serverTime;
    private List<String> holidays;
}
