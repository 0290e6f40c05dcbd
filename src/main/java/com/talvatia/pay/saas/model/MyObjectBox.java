/*
 * Builds the ObjectBox store model by hand from the generated _ metadata of three entities.
 * builder() registers each entity's info on a BoxStoreBuilder whose model bytes come from
 * getModel(). getModel walks each entity's properties to emit their ids, types and flags, then
 * records the last entity id. UIDs come from uid(), so the same ids always give the same UIDs on
 * every build.
 */
package com.talvatia.pay.saas.model;

import com.talvatia.pay.kds.KdsOrderVersionModel_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.ModelBuilder;
import io.objectbox.Property;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * ObjectBox 模型（手写，代替注解处理器的输出）：DeskInfoModel(53)、PosSettingModel(94)、KdsOrderVersionModel(102)。
 * 实体与属性 id 取自各自的 _ 元数据类；UID 由 id 推出，固定不变。
 */
public final class MyObjectBox {

    private MyObjectBox() {
    }

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DeskInfoModel_.__INSTANCE);
        builder.entity(PosSettingModel_.__INSTANCE);
        builder.entity(KdsOrderVersionModel_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // 自增 id：PosSettingModel；服务端或调用方指定 id：DeskInfoModel、KdsOrderVersionModel
        addEntity(modelBuilder, DeskInfoModel_.__INSTANCE, true);
        // false means ObjectBox assigns PosSettingModel's ids, so its id property gets no
        // ID_SELF_ASSIGNABLE flag.
        addEntity(modelBuilder, PosSettingModel_.__INSTANCE, false);
        addEntity(modelBuilder, KdsOrderVersionModel_.__INSTANCE, true);
        // lastEntityId takes KdsOrderVersionModel's id as the highest of the three entity ids.
        int lastEntityId = KdsOrderVersionModel_.__ENTITY_ID;
        modelBuilder.lastEntityId(lastEntityId, uid(lastEntityId, 0));
        // No indexes or relations are declared, so both last ids are 0.
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);
        return modelBuilder.build();
    }

    private static void addEntity(ModelBuilder modelBuilder, EntityInfo<?> info, boolean assignableId) {
        int entityId = info.getEntityId();
        // The largest property id is found first because lastPropertyId is set on the entity
        // before its properties are added.
        int lastPropertyId = 0;
        for (Property<?> property : info.getAllProperties()) {
            lastPropertyId = Math.max(lastPropertyId, property.id);
        }
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity(info.getDbName());
        entityBuilder.id(entityId, uid(entityId, 0))
                .lastPropertyId(lastPropertyId, uid(entityId, lastPropertyId))
                .flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        for (Property<?> property : info.getAllProperties()) {
            int flags;
            int type;
            // String properties are nullable and get no flags. int maps to Int, and any other type
            // maps to Long, marked NOT_NULL.
            if (property.type == String.class) {
                type = PropertyType.String;
                flags = 0;
            } else {
                type = property.type == int.class ? PropertyType.Int : PropertyType.Long;
                flags = PropertyFlags.NOT_NULL;
            }
            // For the id property, these flags replace the type flags: it gets ID, plus
            // ID_SELF_ASSIGNABLE when assignableId is true.
            if (property.isId) {
                flags = PropertyFlags.ID | (assignableId ? PropertyFlags.ID_SELF_ASSIGNABLE : 0);
            }
            entityBuilder.property(property.dbName, type).id(property.id, uid(entityId, property.id)).flags(flags);
        }
        // entityDone closes this entity before the next modelBuilder.entity call starts another.
        entityBuilder.entityDone();
    }

    /** 固定 UID：实体 id 与属性 id 组合而成（属性 0 表示实体本身） */
    private static long uid(int entityId, int propertyId) {
        // Example: entity 53 with property 4 gives the base plus 53004, and property 0 gives the
        // entity's own UID. Ids stay distinct while property ids stay below 1000.
        return 0x51A7_0000_0000_0000L + entityId * 1000L + propertyId;
    }
}
