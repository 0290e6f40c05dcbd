/*
 * Describes the DeskInfoModel entity to ObjectBox: its names, numeric entity id, one Property per
 * stored field, which property is the key, how to read the key from an object, and which factory
 * builds its cursor. A single __INSTANCE is passed to every Property, and the EntityInfo getters
 * just return these static fields. DeskInfoModelCursor reads its property ids from here when
 * writing and reads keys through the nested id getter.
 */
package com.talvatia.pay.saas.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated meta info for class {@link DeskInfoModel}. Use {@link #__INSTANCE} or {@link #__ALL_PROPERTIES} to access its properties.
 */
public final class DeskInfoModel_ implements EntityInfo<DeskInfoModel> {
    /**
     * __DB_NAME and __ENTITY_NAME hold the same text, and getDbName and getEntityName return them
     * separately.
     */
    public static final String __DB_NAME = "DeskInfoModel";

    public static final int __ENTITY_ID = 53;

    public static final String __ENTITY_NAME = "DeskInfoModel";

    public static final Class<DeskInfoModel> __ENTITY_CLASS = DeskInfoModel.class;

    /**
     * Shared factory handed out by getCursorFactory; it creates a DeskInfoModelCursor for each
     * native cursor handle.
     */
    public static final CursorFactory<DeskInfoModel> __CURSOR_FACTORY = new DeskInfoModelCursor.Factory();

    /**
     * Package-private. DeskInfoModelCursor reads it directly as its ID_GETTER, and getIdGetter
     * returns the same object.
     */
    static final DeskInfoModelIdGetter __ID_GETTER = new DeskInfoModelIdGetter();

    /**
     * Must be declared before the Property fields. Static fields initialize in textual order, so
     * moving it below them would give every Property a null entity reference.
     */
    public static final DeskInfoModel_ __INSTANCE = new DeskInfoModel_();

    /**
     * The first number is the ordinal, matching the position in __ALL_PROPERTIES, and the second
     * is the property id the cursor writes under. The trailing true marks tableId as the id
     * property, consistent with __ID_PROPERTY and the id getter.
     */
    public static final Property<DeskInfoModel> tableId = new Property<>(__INSTANCE, 0, 6, long.class, "tableId", true, "tableId");

    /**
     * Ordinals run from 0 to 35 without gaps, but property ids do not follow them. For example,
     * tableNm has ordinal 3 and id 2, while tableQrCodeUrl has ordinal 11 and id 35.
     */
    public static final Property<DeskInfoModel> termId = new Property<>(__INSTANCE, 1, 1, String.class, "termId");

    public static final Property<DeskInfoModel> parentTermId = new Property<>(__INSTANCE, 2, 19, String.class, "parentTermId");

    public static final Property<DeskInfoModel> tableNm = new Property<>(__INSTANCE, 3, 2, String.class, "tableNm");

    public static final Property<DeskInfoModel> tableSn = new Property<>(__INSTANCE, 4, 5, long.class, "tableSn");

    public static final Property<DeskInfoModel> areaId = new Property<>(__INSTANCE, 5, 7, long.class, "areaId");

    public static final Property<DeskInfoModel> seatNum = new Property<>(__INSTANCE, 6, 8, long.class, "seatNum");

    public static final Property<DeskInfoModel> tableState = new Property<>(__INSTANCE, 7, 9, String.class, "tableState");

    public static final Property<DeskInfoModel> eatingModel = new Property<>(__INSTANCE, 8, 21, String.class, "eatingModel");

    public static final Property<DeskInfoModel> recUpdTm = new Property<>(__INSTANCE, 9, 22, String.class, "recUpdTm");

    public static final Property<DeskInfoModel> qrCodeUrl = new Property<>(__INSTANCE, 10, 24, String.class, "qrCodeUrl");

    public static final Property<DeskInfoModel> tableQrCodeUrl = new Property<>(__INSTANCE, 11, 35, String.class, "tableQrCodeUrl");

    public static final Property<DeskInfoModel> redirectQrCodeUrl = new Property<>(__INSTANCE, 12, 25, String.class, "redirectQrCodeUrl");

    public static final Property<DeskInfoModel> redirectOemQrCodeUrl = new Property<>(__INSTANCE, 13, 38, String.class, "redirectOemQrCodeUrl");

    public static final Property<DeskInfoModel> qrCodeH5Url = new Property<>(__INSTANCE, 14, 36, String.class, "qrCodeH5Url");

    public static final Property<DeskInfoModel> seatingNo = new Property<>(__INSTANCE, 15, 34, String.class, "seatingNo");

    public static final Property<DeskInfoModel> shareTableFlag = new Property<>(__INSTANCE, 16, 40, String.class, "shareTableFlag");

    public static final Property<DeskInfoModel> json = new Property<>(__INSTANCE, 17, 39, String.class, "json");

    public static final Property<DeskInfoModel> serviceChargeListJson = new Property<>(__INSTANCE, 18, 20, String.class, "serviceChargeListJson");

    /**
     * Amounts and counts are typed long.class, matching the long slots DeskInfoModelCursor uses
     * for them.
     */
    public static final Property<DeskInfoModel> orderAmt = new Property<>(__INSTANCE, 19, 10, long.class, "orderAmt");

    public static final Property<DeskInfoModel> depositAmt = new Property<>(__INSTANCE, 20, 23, long.class, "depositAmt");

    public static final Property<DeskInfoModel> curSeatNum = new Property<>(__INSTANCE, 21, 11, long.class, "curSeatNum");

    public static final Property<DeskInfoModel> orderNo = new Property<>(__INSTANCE, 22, 12, long.class, "orderNo");

    public static final Property<DeskInfoModel> thirdOrderNo = new Property<>(__INSTANCE, 23, 13, String.class, "thirdOrderNo");

    public static final Property<DeskInfoModel> totalGoodsNum = new Property<>(__INSTANCE, 24, 15, long.class, "totalGoodsNum");

    public static final Property<DeskInfoModel> openTm = new Property<>(__INSTANCE, 25, 16, String.class, "openTm");

    public static final Property<DeskInfoModel> openCashierId = new Property<>(__INSTANCE, 26, 33, String.class, "openCashierId");

    public static final Property<DeskInfoModel> tableRemarks = new Property<>(__INSTANCE, 27, 37, String.class, "tableRemarks");

    public static final Property<DeskInfoModel> eatEndTime = new Property<>(__INSTANCE, 28, 27, long.class, "eatEndTime");

    public static final Property<DeskInfoModel> isOrderLocked = new Property<>(__INSTANCE, 29, 17, String.class, "isOrderLocked");

    public static final Property<DeskInfoModel> isPrintSettleList = new Property<>(__INSTANCE, 30, 18, String.class, "isPrintSettleList");

    public static final Property<DeskInfoModel> hasUnion = new Property<>(__INSTANCE, 31, 28, String.class, "hasUnion");

    public static final Property<DeskInfoModel> unionTableName = new Property<>(__INSTANCE, 32, 29, String.class, "unionTableName");

    public static final Property<DeskInfoModel> mainTermId = new Property<>(__INSTANCE, 33, 30, String.class, "mainTermId");

    public static final Property<DeskInfoModel> mainOrderNo = new Property<>(__INSTANCE, 34, 31, long.class, "mainOrderNo");

    public static final Property<DeskInfoModel> thirdMainOrderNo = new Property<>(__INSTANCE, 35, 32, String.class, "thirdMainOrderNo");

    /**
     * The array follows the ordinals, so index i holds the property whose ordinal is i. A new
     * property needs an ordinal equal to its index here.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DeskInfoModel>[] __ALL_PROPERTIES = new Property[]{
            tableId,
            termId,
            parentTermId,
            tableNm,
            tableSn,
            areaId,
            seatNum,
            tableState,
            eatingModel,
            recUpdTm,
            qrCodeUrl,
            tableQrCodeUrl,
            redirectQrCodeUrl,
            redirectOemQrCodeUrl,
            qrCodeH5Url,
            seatingNo,
            shareTableFlag,
            json,
            serviceChargeListJson,
            orderAmt,
            depositAmt,
            curSeatNum,
            orderNo,
            thirdOrderNo,
            totalGoodsNum,
            openTm,
            openCashierId,
            tableRemarks,
            eatEndTime,
            isOrderLocked,
            isPrintSettleList,
            hasUnion,
            unionTableName,
            mainTermId,
            mainOrderNo,
            thirdMainOrderNo
    };

    /**
     * Must name the same field as the true flag on tableId and the value read by
     * DeskInfoModelIdGetter.
     */
    public static final Property<DeskInfoModel> __ID_PROPERTY = tableId;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<DeskInfoModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the shared array itself, so a caller that writes into it changes the metadata for
     * every user.
     */
    @Override
    public Property<DeskInfoModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeskInfoModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeskInfoModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeskInfoModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the key with getTableId, the same field DeskInfoModelCursor.put fills with the id
     * assigned by the store.
     */
    static final class DeskInfoModelIdGetter implements IdGetter<DeskInfoModel> {
        @Override
        public long getId(DeskInfoModel object) {
            return object.getTableId();
        }
    }
}
