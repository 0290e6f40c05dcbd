package com.talvatia.pay.offline.request;

import java.util.List;

/**
 * A handheld's count changes on an ordered line: for a package line, each change names the group
 * (specId), the option (goodsId) and the count to add (negative to take away).
 */
public class HeavyDishChangeCountReqData {
    public long orderNo;
    public String thirdDetailNo;
    public List<CountChange> changeList;

    public static class CountChange {
        public long specId;
        public long goodsId;
        public int delta;
    }
}
