/*
 * Holds one repeating sale period: its index plus the integer sell dates and hour strings during
 * which the product can be sold. ProductExpireModel.parseWithJSON creates one of these for each
 * object in sellTimeDetailList and always sets both lists, leaving them empty when absent. The
 * setters keep whatever list reference they are given.
 */
package com.talvatia.pay.saas.jarmodel;

import java.util.List;

/**
 * 可售日期详情列表
 */

public class SellTimePeriodModel  {


    private int periodIndex                 ;
    private List<Integer> sellDateArray     ;
    private List<String> moreHoursList      ;

    /**
     * @return 可售日期详细列表 序号
     */
    public int getPeriodIndex() {
        return periodIndex;
    }

    /**
     * @param periodIndex 可售日期详细列表 序号
     */
    public void setPeriodIndex(int periodIndex) {
        this.periodIndex = periodIndex;
    }

    /**
     * @return 	可售日期详细列表  可售日期数据
     */
    public List<Integer> getSellDateArray() {
        return sellDateArray;
    }

    /**
     * @param sellDateArray 可售日期详细列表  可售日期数据
     */
    public void setSellDateArray(List<Integer> sellDateArray) {
        this.sellDateArray = sellDateArray;
    }
    /**
     * @return 可售日期详细列表  可售时段数据
     */
    public List<String> getMoreHoursList() {
        return moreHoursList;
    }

    /**
     * @param moreHoursList 可售日期详细列表  可售时段数据
     */
    public void setMoreHoursList(List<String> moreHoursList) {
        this.moreHoursList = moreHoursList;
    }
}
