/*
 * Describes KdsOrderVersionModel to ObjectBox: its names, entity id, the Property objects used to
 * build queries, the id getter and the cursor factory. All of these are static singletons returned
 * by the EntityInfo methods.
 */
package com.talvatia.pay.kds;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * KDS订单版本缓存表 EntityInfo for {@link KdsOrderVersionModel}.
 */
public final class KdsOrderVersionModel_ implements EntityInfo<KdsOrderVersionModel> {

    // Leave initializer and constructor public
    public KdsOrderVersionModel_() {
    }

    public static final Class<KdsOrderVersionModel> __ENTITY_CLASS = KdsOrderVersionModel.class;
    public static final String __DB_NAME = "KdsOrderVersionModel";
    public static final int __ENTITY_ID = 102;
    public static final String __ENTITY_NAME = "KdsOrderVersionModel";
    /**
     * A shared factory, created once when this class loads.
     */
    public static final CursorFactory<KdsOrderVersionModel> __CURSOR_FACTORY = new KdsOrderVersionModelCursor.Factory();
    static final KdsOrderVersionModelIdGetter __ID_GETTER = new KdsOrderVersionModelIdGetter();
    /**
     * Declared before the properties because each Property constructor receives __INSTANCE, and
     * static fields initialize in textual order.
     */
    public static final KdsOrderVersionModel_ __INSTANCE = new KdsOrderVersionModel_();

    /**
     * The true flag marks tableId as the id property. The second and third arguments are the
     * ordinal and the property id, which the cursor's __ID_ constants reuse.
     */
    public static final Property<KdsOrderVersionModel> tableId = new Property<>(__INSTANCE, 0, 1, long.class, "tableId", true, "tableId");
    public static final Property<KdsOrderVersionModel> orderKey = new Property<>(__INSTANCE, 1, 2, String.class, "orderKey");
    public static final Property<KdsOrderVersionModel> version = new Property<>(__INSTANCE, 2, 3, long.class, "version");
    public static final Property<KdsOrderVersionModel> createTime = new Property<>(__INSTANCE, 3, 4, long.class, "createTime");

    /**
     * The order follows the ordinals 0 to 3.
     */
    @SuppressWarnings("unchecked")
    public static final Property<KdsOrderVersionModel>[] __ALL_PROPERTIES = new Property[]{
            tableId,
            orderKey,
            version,
            createTime
    };
    public static final Property<KdsOrderVersionModel> __ID_PROPERTY = tableId;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<KdsOrderVersionModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<KdsOrderVersionModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<KdsOrderVersionModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<KdsOrderVersionModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KdsOrderVersionModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads tableId so that ObjectBox and the cursor's getId obtain the entity's id.
     */
    static final class KdsOrderVersionModelIdGetter implements IdGetter<KdsOrderVersionModel> {
        @Override
        public long getId(KdsOrderVersionModel object) {
            return object.tableId;
        }
    }


}
