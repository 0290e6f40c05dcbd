/*
 * Writes one DeskInfoModel into an ObjectBox store by spreading its properties over a chain of
 * native collect calls that share the cursor handle. The first call carries PUT_FLAG_FIRST and the
 * middle ones carry no flag. Only the last carries PUT_FLAG_COMPLETE and the entity's tableId, so
 * together the calls form a single record and must stay in this order. Property ids come from the
 * DeskInfoModel_ metadata, and the id the store returns is written back into the entity. The
 * nested Factory lets the metadata class create this cursor for a native handle.
 */
package com.talvatia.pay.saas.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated Cursor implementation for "DeskInfoModel".
 */
public final class DeskInfoModelCursor extends Cursor<DeskInfoModel> {
    /**
     * Reads tableId through the metadata's getter, so getId and the store agree on which field is
     * the key.
     */
    private final static DeskInfoModel_.DeskInfoModelIdGetter ID_GETTER = DeskInfoModel_.__ID_GETTER;

    /**
     * Each constant caches a numeric property id from DeskInfoModel_, the third Property
     * constructor argument. For example, tableNm resolves to 2 and tableQrCodeUrl to 35. These
     * ids, not the field order, identify the values in the store.
     */
    private final static int __ID_termId = DeskInfoModel_.termId.id;
    private final static int __ID_parentTermId = DeskInfoModel_.parentTermId.id;
    private final static int __ID_tableNm = DeskInfoModel_.tableNm.id;
    private final static int __ID_tableSn = DeskInfoModel_.tableSn.id;
    private final static int __ID_areaId = DeskInfoModel_.areaId.id;
    private final static int __ID_seatNum = DeskInfoModel_.seatNum.id;
    private final static int __ID_tableState = DeskInfoModel_.tableState.id;
    private final static int __ID_eatingModel = DeskInfoModel_.eatingModel.id;
    private final static int __ID_recUpdTm = DeskInfoModel_.recUpdTm.id;
    private final static int __ID_qrCodeUrl = DeskInfoModel_.qrCodeUrl.id;
    private final static int __ID_tableQrCodeUrl = DeskInfoModel_.tableQrCodeUrl.id;
    private final static int __ID_redirectQrCodeUrl = DeskInfoModel_.redirectQrCodeUrl.id;
    private final static int __ID_redirectOemQrCodeUrl = DeskInfoModel_.redirectOemQrCodeUrl.id;
    private final static int __ID_qrCodeH5Url = DeskInfoModel_.qrCodeH5Url.id;
    private final static int __ID_seatingNo = DeskInfoModel_.seatingNo.id;
    private final static int __ID_shareTableFlag = DeskInfoModel_.shareTableFlag.id;
    private final static int __ID_json = DeskInfoModel_.json.id;
    private final static int __ID_serviceChargeListJson = DeskInfoModel_.serviceChargeListJson.id;
    private final static int __ID_orderAmt = DeskInfoModel_.orderAmt.id;
    private final static int __ID_depositAmt = DeskInfoModel_.depositAmt.id;
    private final static int __ID_curSeatNum = DeskInfoModel_.curSeatNum.id;
    private final static int __ID_orderNo = DeskInfoModel_.orderNo.id;
    private final static int __ID_thirdOrderNo = DeskInfoModel_.thirdOrderNo.id;
    private final static int __ID_totalGoodsNum = DeskInfoModel_.totalGoodsNum.id;
    private final static int __ID_openTm = DeskInfoModel_.openTm.id;
    private final static int __ID_openCashierId = DeskInfoModel_.openCashierId.id;
    private final static int __ID_tableRemarks = DeskInfoModel_.tableRemarks.id;
    private final static int __ID_eatEndTime = DeskInfoModel_.eatEndTime.id;
    private final static int __ID_isOrderLocked = DeskInfoModel_.isOrderLocked.id;
    private final static int __ID_isPrintSettleList = DeskInfoModel_.isPrintSettleList.id;
    private final static int __ID_hasUnion = DeskInfoModel_.hasUnion.id;
    private final static int __ID_unionTableName = DeskInfoModel_.unionTableName.id;
    private final static int __ID_mainTermId = DeskInfoModel_.mainTermId.id;
    private final static int __ID_mainOrderNo = DeskInfoModel_.mainOrderNo.id;
    private final static int __ID_thirdMainOrderNo = DeskInfoModel_.thirdMainOrderNo.id;

    /**
     * The transaction and native cursor handle are passed through unchanged, and the entity
     * metadata is fixed to DeskInfoModel_.__INSTANCE.
     */
    public DeskInfoModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeskInfoModel_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DeskInfoModel entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(DeskInfoModel entity) {
        String termId = entity.getTermId();
        // A null string gets property id 0, which marks its slot as unused, so nothing is written
        // for that property. For example, a null termId sends id 0 with null, while a non-null
        // termId sends id 1 with its value.
        int __id1 = termId != null ? __ID_termId : 0;
        String parentTermId = entity.getParentTermId();
        int __id2 = parentTermId != null ? __ID_parentTermId : 0;
        String tableNm = entity.getTableNm();
        int __id3 = tableNm != null ? __ID_tableNm : 0;
        String tableState = entity.getTableState();
        int __id4 = tableState != null ? __ID_tableState : 0;

        // PUT_FLAG_FIRST opens the record. The second argument 0 is the id slot, which only the
        // final call fills. Each collect400000 call carries four string slots.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, termId, __id2, parentTermId, __id3, tableNm, __id4, tableState);

        String eatingModel = entity.getEatingModel();
        int __id5 = eatingModel != null ? __ID_eatingModel : 0;
        String recUpdTm = entity.getRecUpdTm();
        int __id6 = recUpdTm != null ? __ID_recUpdTm : 0;
        String qrCodeUrl = entity.getQrCodeUrl();
        int __id7 = qrCodeUrl != null ? __ID_qrCodeUrl : 0;
        String tableQrCodeUrl = entity.getTableQrCodeUrl();
        int __id8 = tableQrCodeUrl != null ? __ID_tableQrCodeUrl : 0;

        collect400000(cursor, 0, 0,
                __id5, eatingModel, __id6, recUpdTm, __id7, qrCodeUrl, __id8, tableQrCodeUrl);

        String redirectQrCodeUrl = entity.getRedirectQrCodeUrl();
        int __id9 = redirectQrCodeUrl != null ? __ID_redirectQrCodeUrl : 0;
        String redirectOemQrCodeUrl = entity.getRedirectOemQrCodeUrl();
        int __id10 = redirectOemQrCodeUrl != null ? __ID_redirectOemQrCodeUrl : 0;
        String qrCodeH5Url = entity.getQrCodeH5Url();
        int __id11 = qrCodeH5Url != null ? __ID_qrCodeH5Url : 0;
        String seatingNo = entity.getSeatingNo();
        int __id12 = seatingNo != null ? __ID_seatingNo : 0;

        collect400000(cursor, 0, 0,
                __id9, redirectQrCodeUrl, __id10, redirectOemQrCodeUrl, __id11, qrCodeH5Url, __id12, seatingNo);

        String shareTableFlag = entity.getShareTableFlag();
        int __id13 = shareTableFlag != null ? __ID_shareTableFlag : 0;
        String json = entity.getJson();
        int __id14 = json != null ? __ID_json : 0;
        String serviceChargeListJson = entity.getServiceChargeListJson();
        int __id15 = serviceChargeListJson != null ? __ID_serviceChargeListJson : 0;
        String thirdOrderNo = entity.getThirdOrderNo();
        int __id16 = thirdOrderNo != null ? __ID_thirdOrderNo : 0;

        collect400000(cursor, 0, 0,
                __id13, shareTableFlag, __id14, json, __id15, serviceChargeListJson, __id16, thirdOrderNo);

        String openTm = entity.getOpenTm();
        int __id17 = openTm != null ? __ID_openTm : 0;
        // openCashierId is read from the field directly, not through a getter.
        String openCashierId = entity.openCashierId;
        int __id18 = openCashierId != null ? __ID_openCashierId : 0;
        String tableRemarks = entity.getTableRemarks();
        int __id19 = tableRemarks != null ? __ID_tableRemarks : 0;
        String isOrderLocked = entity.getIsOrderLocked();
        int __id20 = isOrderLocked != null ? __ID_isOrderLocked : 0;

        collect400000(cursor, 0, 0,
                __id17, openTm, __id18, openCashierId, __id19, tableRemarks, __id20, isOrderLocked);

        String isPrintSettleList = entity.getIsPrintSettleList();
        int __id21 = isPrintSettleList != null ? __ID_isPrintSettleList : 0;
        String hasUnion = entity.getHasUnion();
        int __id22 = hasUnion != null ? __ID_hasUnion : 0;
        String unionTableName = entity.getUnionTableName();
        int __id23 = unionTableName != null ? __ID_unionTableName : 0;
        String mainTermId = entity.getMainTermId();
        int __id24 = mainTermId != null ? __ID_mainTermId : 0;

        collect400000(cursor, 0, 0,
                __id21, isPrintSettleList, __id22, hasUnion, __id23, unionTableName, __id24, mainTermId);

        String thirdMainOrderNo = entity.getThirdMainOrderNo();
        int __id25 = thirdMainOrderNo != null ? __ID_thirdMainOrderNo : 0;

        // This call takes string, byte-array, long, int, float and double slots in that order.
        // Only thirdMainOrderNo and the three longs tableSn, areaId and seatNum are used, and
        // every other slot is padded with id 0.
        collect313311(cursor, 0, 0,
                __id25, thirdMainOrderNo, 0, null, 0, null, 0, null, __ID_tableSn, entity.getTableSn(), __ID_areaId, entity.getAreaId(), __ID_seatNum, entity.getSeatNum(), 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0d);
        // The numeric slots always pass their real property ids, so these values are written even
        // when they are zero.
        collect004000(cursor, 0, 0, __ID_orderAmt, entity.getOrderAmt(), __ID_depositAmt, entity.getDepositAmt(), __ID_curSeatNum, entity.getCurSeatNum(), __ID_orderNo, entity.getOrderNo());
        // This last call passes the entity's current tableId with PUT_FLAG_COMPLETE, which
        // finishes the collected record. With tableId 0 the store assigns a new id; otherwise the
        // record with that id is written. Its fourth long slot is unused.
        long __assignedId = collect004000(cursor, entity.getTableId(), PUT_FLAG_COMPLETE, __ID_totalGoodsNum, entity.getTotalGoodsNum(), __ID_eatEndTime, entity.getEatEndTime(), __ID_mainOrderNo, entity.getMainOrderNo(), 0, 0);
        // Writing the assigned id back means a later put of the same object targets that record
        // rather than inserting a second one.
        entity.setTableId(__assignedId);
        return __assignedId;
    }

    /**
     * Referenced by DeskInfoModel_.__CURSOR_FACTORY, so the metadata can hand the store a way to
     * build this cursor for a native handle.
     */
    static final class Factory implements CursorFactory<DeskInfoModel> {
        @Override
        public Cursor<DeskInfoModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DeskInfoModelCursor(tx, cursor, boxStore);
        }
    }
}
