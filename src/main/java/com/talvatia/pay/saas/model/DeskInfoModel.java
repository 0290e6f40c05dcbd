/*
 * A dining table stored as an ObjectBox entity and keyed by its own tableId. It holds the table's
 * layout, its QR links, the totals of its open order and its union-table links. The state checks
 * call equals on the constant, so a null tableState or isPrintSettleList simply reads as false.
 */
package com.talvatia.pay.saas.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import lombok.Getter;
import lombok.Setter;

/**
 * 桌台：ObjectBox 实体，字段顺序与类型由 DeskInfoModel_ / DeskInfoModelCursor 固定。
 * tableState: "0" 空闲, "1" 已开台, "2" 已下单, "3" 待清台；isPrintSettleList "1" = 已预打。
 */
@Entity
@Getter
@Setter
public class DeskInfoModel {
    /**
     * States are strings, not ints. STATE_FREE has no helper below; the three helpers cover the
     * other states.
     */
    public static final String STATE_FREE = "0";
    public static final String STATE_OPEN = "1";
    public static final String STATE_ORDER = "2";
    public static final String STATE_WAIT_CLEAR = "3";

    /**
     * assignable = true stores the table's own id instead of one ObjectBox generates. MyObjectBox
     * marks this entity with ID_SELF_ASSIGNABLE to match.
     */
    @Id(assignable = true)
    private long tableId;
    private String termId;
    private String parentTermId;
    private String tableNm;
    private long tableSn;
    private long areaId;
    private long seatNum;
    private String tableState;
    private String eatingModel;
    private String recUpdTm;
    private String qrCodeUrl;
    private String tableQrCodeUrl;
    private String redirectQrCodeUrl;
    private String redirectOemQrCodeUrl;
    private String qrCodeH5Url;
    private String seatingNo;
    private String shareTableFlag;
    private String json;
    private String serviceChargeListJson;
    private long orderAmt;
    private long depositAmt;
    private long curSeatNum;
    private long orderNo;
    private String thirdOrderNo;
    private long totalGoodsNum;
    private String openTm;
    /**
     * This field is public, unlike its neighbours, so callers can read or write it directly as
     * well as through Lombok's accessors.
     */
    public String openCashierId;
    private String tableRemarks;
    private long eatEndTime;
    private String isOrderLocked;
    private String isPrintSettleList;
    private String hasUnion;
    private String unionTableName;
    private String mainTermId;
    private long mainOrderNo;
    private String thirdMainOrderNo;

    /**
     * ObjectBox needs this no-argument constructor, because MyObjectBox flags the entity with
     * USE_NO_ARG_CONSTRUCTOR.
     */
    public DeskInfoModel() {
    }

    public boolean isOpenStatus() {
        return STATE_OPEN.equals(tableState);
    }

    public boolean isOrderStatus() {
        return STATE_ORDER.equals(tableState);
    }

    public boolean isWaitClear() {
        return STATE_WAIT_CLEAR.equals(tableState);
    }

    /**
     * Any value other than "1", null included, counts as not pre-printed.
     */
    public boolean isPrePrintStatus() {
        return "1".equals(isPrintSettleList);
    }
}
