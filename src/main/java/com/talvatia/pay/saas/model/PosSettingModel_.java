/*
 * ObjectBox metadata for PosSettingModel: the entity id and names, one Property per stored field,
 * the cursor factory and the id getter. Each Property pairs an ordinal, its place in
 * __ALL_PROPERTIES, with a property id, and the cursor writes each field under that property id.
 * For example payMethod has ordinal 2 and property id 16. The same Property objects serve as field
 * references in queries.
 */
package com.talvatia.pay.saas.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "PosSettingModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PosSettingModel_ implements EntityInfo<PosSettingModel> {

    public static final String __DB_NAME = "PosSettingModel";

    /**
     * Returned by getEntityId to identify this entity in the store.
     */
    public static final int __ENTITY_ID = 94;

    public static final String __ENTITY_NAME = "PosSettingModel";

    public static final Class<PosSettingModel> __ENTITY_CLASS = PosSettingModel.class;

    /**
     * Creates a PosSettingModelCursor for each native cursor that the store opens for this entity.
     */
    public static final CursorFactory<PosSettingModel> __CURSOR_FACTORY = new PosSettingModelCursor.Factory();
    static final PosSettingModelIdGetter __ID_GETTER = new PosSettingModelIdGetter();
    /**
     * Static fields initialize in textual order, so this must stay above the Property fields,
     * which pass it to their constructors.
     */
    public final static PosSettingModel_ __INSTANCE = new PosSettingModel_();

    /**
     * Arguments are entity info, ordinal, property id, type, name, an id flag and the database
     * name; only this property is marked as the id.
     */
    public final static Property<PosSettingModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<PosSettingModel> updatedAt = new Property<>(__INSTANCE, 1, 18, long.class, "updatedAt");

    public final static Property<PosSettingModel> payMethod = new Property<>(__INSTANCE, 2, 16, int.class, "payMethod");

    public final static Property<PosSettingModel> envType = new Property<>(__INSTANCE, 3, 17, int.class, "envType");

    public final static Property<PosSettingModel> payId = new Property<>(__INSTANCE, 4, 2, String.class, "payId");

    public final static Property<PosSettingModel> thirdPayId = new Property<>(__INSTANCE, 5, 3, String.class, "thirdPayId");

    public final static Property<PosSettingModel> apiKey = new Property<>(__INSTANCE, 6, 4, String.class, "apiKey");

    public final static Property<PosSettingModel> ip = new Property<>(__INSTANCE, 7, 5, String.class, "ip");

    public final static Property<PosSettingModel> port = new Property<>(__INSTANCE, 8, 6, int.class, "port");

    public final static Property<PosSettingModel> otherParams = new Property<>(__INSTANCE, 9, 7, String.class, "otherParams");

    public final static Property<PosSettingModel> account = new Property<>(__INSTANCE, 10, 8, String.class, "account");

    public final static Property<PosSettingModel> password = new Property<>(__INSTANCE, 11, 9, String.class, "password");

    public final static Property<PosSettingModel> serialPath = new Property<>(__INSTANCE, 12, 10, String.class, "serialPath");

    public final static Property<PosSettingModel> baudRate = new Property<>(__INSTANCE, 13, 11, String.class, "baudRate");

    /**
     * Ordinals 0 to 13 follow this array order; needSaveConfig has no entry, so it is not stored.
     */
    @SuppressWarnings("unchecked")
    public final static Property<PosSettingModel>[] __ALL_PROPERTIES = new Property[]{
            id,
            updatedAt,
            payMethod,
            envType,
            payId,
            thirdPayId,
            apiKey,
            ip,
            port,
            otherParams,
            account,
            password,
            serialPath,
            baudRate
    };

    public final static Property<PosSettingModel> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<PosSettingModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<PosSettingModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<PosSettingModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<PosSettingModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<PosSettingModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the public id field directly; the cursor's getId goes through this getter.
     */
    static final class PosSettingModelIdGetter implements IdGetter<PosSettingModel> {
        @Override
        public long getId(PosSettingModel object) {
            return object.id;
        }
    }

}
