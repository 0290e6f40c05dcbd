package com.talvatia.pay.saas.model;

import java.io.Serializable;
import java.util.List;

/** An unfinished goods order (订货单) kept under "stock_cache_15". */
public class CacheStockData implements Serializable {
    public long storeId;
    public List<BookModel.Goods> goodsList;

    /** A draft can be resumed when it names a shop and holds at least one line. */
    public boolean isCanUse() {
        return storeId > 0 && goodsList != null && !goodsList.isEmpty();
    }
}
