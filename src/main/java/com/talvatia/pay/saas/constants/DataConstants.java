package com.talvatia.pay.saas.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataConstants {

    /** Which goods a stock screen lists: all, raw materials only, or goods that are not materials. */
    public enum SCREEN_PRODUCT {
        ALL, MARERIAL, NO_MARERIAL
    }

    /** 打印机厂家：key -> 显示名（保持插入顺序） */
    public static final class TmModelType {
        public static final Map<String, String> DEVICE_TYPE_MAP;

        static {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("LAN-JB-CD-ZDJ", "佳博");
            map.put("STAR-TSP650", "Star TSP650");
            map.put("STAR-TSP100", "Star TSP100 (Raster)");
            DEVICE_TYPE_MAP = Collections.unmodifiableMap(map);
        }
    }

    /** 优惠券分组限制：isExcludeFixGoods "1" 排除商品（分组限制商品），"0" 包含商品 */
    public static final class GroupDisType {
        public static final List<String> GROUP_GOODS_LIST = Collections.unmodifiableList(Arrays.asList("1"));
    }
}
