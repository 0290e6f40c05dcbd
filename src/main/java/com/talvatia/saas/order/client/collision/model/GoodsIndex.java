package com.talvatia.saas.order.client.collision.model;

import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;

import java.util.List;
import java.util.Map;

/** Order lines by goods id and by goods type id, most expensive first. */
public class GoodsIndex {
    public final Map<Long, List<ItemDisDetailData>> byGoodsId;
    public final Map<Long, List<ItemDisDetailData>> byTypeId;

    public GoodsIndex(Map<Long, List<ItemDisDetailData>> byGoodsId, Map<Long, List<ItemDisDetailData>> byTypeId) {
        this.byGoodsId = byGoodsId;
        this.byTypeId = byTypeId;
    }
}
