/*
 * An ObjectBox cursor that writes KdsOrderVersionModel rows: put sends the key, version and
 * creation time in one native collect call and stores the returned id back on the entity.
 */
package com.talvatia.pay.kds;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link KdsOrderVersionModel}. Generated code.
 */
public final class KdsOrderVersionModelCursor extends Cursor<KdsOrderVersionModel> {
    private final static KdsOrderVersionModel_.KdsOrderVersionModelIdGetter ID_GETTER = KdsOrderVersionModel_.__ID_GETTER;

    private final static int __ID_orderKey = KdsOrderVersionModel_.orderKey.id;
    private final static int __ID_version = KdsOrderVersionModel_.version.id;
    private final static int __ID_createTime = KdsOrderVersionModel_.createTime.id;

    public KdsOrderVersionModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KdsOrderVersionModel_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(KdsOrderVersionModel entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(KdsOrderVersionModel entity) {
        String orderKey = entity.orderKey;
        // A null orderKey is passed with property id 0, so no string value is written for it.
        int __id1 = orderKey != null ? __ID_orderKey : 0;

        // The entity's tableId is sent as the id, matching the assignable @Id on
        // KdsOrderVersionModel; slots with id 0 carry no property.
        long __assignedId = Cursor.collect313311(this.cursor, entity.tableId, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, orderKey, 0, null, 0, null, 0, null,
                __ID_version, entity.version, __ID_createTime, entity.createTime,
                0, 0L,
                0, 0,
                0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0
        );
        // Writing the id back lets the same object be updated later instead of inserted again.
        entity.tableId = __assignedId;
        return __assignedId;
    }

    /**
     * This factory is handed to ObjectBox through KdsOrderVersionModel_, so each transaction gets
     * a fresh cursor of this type.
     */
    static final class Factory implements CursorFactory<KdsOrderVersionModel> {
        @Override
        public Cursor<KdsOrderVersionModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KdsOrderVersionModelCursor(tx, cursor, boxStore);
        }
    }
}
