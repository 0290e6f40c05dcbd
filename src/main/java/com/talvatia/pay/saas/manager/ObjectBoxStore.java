package com.talvatia.pay.saas.manager;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.saas.model.MyObjectBox;

import java.io.File;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * 应用唯一的 ObjectBox 存储，CustomApplicaiton.onCreate 中 init 打开（本机库仅 x86-64）。
 */
public final class ObjectBoxStore {

    private static BoxStore boxStore;

    private ObjectBoxStore() {
    }

    public static synchronized void init(Context context) {
        if (boxStore != null && !boxStore.isClosed()) {
            boxStore.close();
        }
        boxStore = null;
        try {
            File dir = new File(context.getFilesDir(), "objectbox");
            boxStore = MyObjectBox.builder().directory(dir).build();
        } catch (Throwable e) {
            XLog.e("ObjectBox 打开失败", e);
        }
    }

    public static synchronized BoxStore get() {
        return boxStore;
    }

    public static <T> Box<T> box(Class<T> entityClass) {
        BoxStore store = get();
        if (store == null) {
            throw new IllegalStateException("ObjectBox not opened");
        }
        return store.boxFor(entityClass);
    }
}
