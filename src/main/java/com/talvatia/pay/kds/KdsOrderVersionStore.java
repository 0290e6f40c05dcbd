package com.talvatia.pay.kds;

import android.text.TextUtils;

import com.talvatia.pay.saas.manager.ObjectBoxStore;

import java.util.List;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

/**
 * Writes and lists the KDS order versions (ObjectBox): each change of an order takes the next
 * value of the global high watermark row as its version.
 */
public final class KdsOrderVersionStore {

    private KdsOrderVersionStore() {
    }

    /** The rows with a version above the given one (the watermark row included), by version. */
    public static List<KdsOrderVersionModel> findNewerThan(long version) {
        try (Query<KdsOrderVersionModel> query = ObjectBoxStore.box(KdsOrderVersionModel.class)
                .query(KdsOrderVersionModel_.version.greater(version))
                .order(KdsOrderVersionModel_.version).build()) {
            return query.find();
        }
    }

    /** Raises the order's version to the next watermark and returns it; 0 when the order has no key. */
    public static long raise(long orderNo, String thirdOrderNo) {
        String key = KdsOrderVersionModel.buildKey(orderNo, thirdOrderNo);
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        BoxStore store = ObjectBoxStore.get();
        Box<KdsOrderVersionModel> box = store.boxFor(KdsOrderVersionModel.class);
        return store.callInTxNoException(() -> {
            KdsOrderVersionModel watermark = findOrCreate(box, KdsOrderVersionModel.GLOBAL_HIGH_WATERMARK_KEY);
            watermark.version += 1;
            box.put(watermark);
            KdsOrderVersionModel row = findOrCreate(box, key);
            row.version = watermark.version;
            box.put(row);
            return row.version;
        });
    }

    private static KdsOrderVersionModel findOrCreate(Box<KdsOrderVersionModel> box, String key) {
        KdsOrderVersionModel row;
        try (Query<KdsOrderVersionModel> query = box.query(KdsOrderVersionModel_.orderKey.equal(key)).build()) {
            row = query.findFirst();
        }
        if (row == null) {
            row = new KdsOrderVersionModel();
            row.orderKey = key;
            row.createTime = System.currentTimeMillis();
        }
        return row;
    }
}
