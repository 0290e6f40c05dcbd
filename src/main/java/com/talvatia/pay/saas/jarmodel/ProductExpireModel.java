/*
 * Holds a product's validity and sale-time rules, all rebuilt from one JSON string. setJson stores
 * the text and immediately calls parseWithJSON, which overwrites every parsed field. Scalar fields
 * come straight from JSON keys. The day-of-week list, the extra hours list and the list of
 * SellTimePeriodModel periods are built element by element. Each list is read in its own try
 * block, so a failure while reading one list still lets the later keys be parsed. Getters return
 * the stored lists themselves, so callers share the model's state.
 */
package com.talvatia.pay.saas.jarmodel;

import com.talvatia.pay.saas.model.DBBaseModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 商品有效期
 */

public class ProductExpireModel extends DBBaseModel {

    /**
     * The only field without the Expose marking; getId overrides the DBBaseModel accessor with it.
     */
    private long id                                     ;
    /**
     * From here on, fields are marked so that a Gson set to honour Expose neither writes nor reads
     * them.
     */
    @Expose(serialize = false,deserialize = false)
    private long goodsId                   = 0          ;
    /**
     * True only when the JSON hasExpire value reads as the string "1".
     */
    @Expose(serialize = false,deserialize = false)
    private boolean hasExpire                               ;
    @Expose(serialize = false,deserialize = false)
    private String startHours                               ; //限制生效的开始时间
    @Expose(serialize = false,deserialize = false)
    private String endHours                                 ; //限制生效的结束时间
    @Expose(serialize = false,deserialize = false)
    private String startTm                                  ; //针对单号的口令有效开始时间
    @Expose(serialize = false,deserialize = false)
    private String endTm                                    ; //针对单号的口令有效结束时间
    @Expose(serialize = false,deserialize = false)
    private String isAvailableHoliday                       ; //	是否节假日均可使用 1:可使用 2：只限工作日（周一至周五）
    /**
     * Integers copied from JSON, where non-numeric entries become 0 through optInt. Non-null after
     * a successful parse, even when the key is missing.
     */
    @Expose(serialize = false,deserialize = false)
    private List<Integer> dayOfWeekArray =  null            ;
    /**
     * Null when the JSON has no moreHoursList array, unlike dayOfWeekArray.
     */
    @Expose(serialize = false,deserialize = false)
    private List<String> moreHoursList =  null            ;
    @Expose(serialize = false,deserialize = false)
    private String sellDateType //可售日期类型 1：超过指定日期均可购买 2：固定日期内可购买 3：指定周期内可购买 4：不限,永久 5:重复可售（配合sellTimeDetailList使用）
                                                            ;
    /**
     * Null when the key is missing or the array is empty. Entries that are not JSON objects are
     * skipped.
     */
    @Expose(serialize = false,deserialize = false)
    private List<SellTimePeriodModel> sellTimeDetailList          ;
    /**
     * The raw source text from which every parsed field above is derived.
     */
    @Expose(serialize = false,deserialize = false)
    private String json                                     ;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }


    public boolean isHasExpire() {
        return hasExpire;
    }

    public void setHasExpire(boolean hasExpire) {
        this.hasExpire = hasExpire;
    }

    /**
     * @return 限制生效的开始时间
     */
    public String getStartHours() {
        return startHours;
    }

    /**
     * @param startHours 限制生效的开始时间
     */
    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    /**
     * @return 限制生效的结束时间
     */
    public String getEndHours() {
        return endHours;
    }

    /**
     * @param endHours 限制生效的结束时间
     */
    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    /**
     * @return 针对单号的口令有效开始时间
     */
    public String getStartTm() {
        return startTm;
    }

    public void setStartTm(String startTm) {
        this.startTm = startTm;
    }

    /**
     * @return 针对单号的口令有效结束时间
     */
    public String getEndTm() {
        return endTm;
    }

    /**
     * @param endTm 针对单号的口令有效结束时间
     */
    public void setEndTm(String endTm) {
        this.endTm = endTm;
    }

    public List<Integer> getDayOfWeekArray() {
        return dayOfWeekArray;
    }

    public void setDayOfWeekArray(List<Integer> dayOfWeekArray) {
        this.dayOfWeekArray = dayOfWeekArray;
    }

    public List<String> getMoreHoursList() {
        return moreHoursList;
    }

    /**
     * @return 	是否节假日均可使用 1:可使用 2：只限工作日（周一至周五）
     */
    public String getIsAvailableHoliday() {
        return isAvailableHoliday;
    }

    /**
     * @param isAvailableHoliday 	是否节假日均可使用 1:可使用 2：只限工作日（周一至周五）
     */
    public void setIsAvailableHoliday(String isAvailableHoliday) {
        this.isAvailableHoliday = isAvailableHoliday;
    }

    /**
     * @return 	可售日期类型 1：超过指定日期均可购买 2：固定日期内可购买 3：指定周期内可购买 4：不限,永久 5:重复可售（配合sellTimeDetailList使用）
     */
    public String getSellDateType() {
        return sellDateType;
    }

    /**
     * @param sellDateType 	可售日期类型 1：超过指定日期均可购买 2：固定日期内可购买 3：指定周期内可购买 4：不限,永久 5:重复可售（配合sellTimeDetailList使用）
     */
    public void setSellDateType(String sellDateType) {
        this.sellDateType = sellDateType;
    }


    /**
     * @return 可售日期类型 5:重复可售（配合sellTimeDetailList使用）
     */
    public List<SellTimePeriodModel> getSellTimeDetailList() {
        return sellTimeDetailList;
    }

    /**
     * @param sellTimeDetailList 可售日期类型 5:重复可售（配合sellTimeDetailList使用）
     */
    public void setSellTimeDetailList(List<SellTimePeriodModel> sellTimeDetailList) {
        this.sellTimeDetailList = sellTimeDetailList;
    }

    /**
     * @return json字符串
     */
    public String getJson() {
        return json;
    }

    /**
     * 设置json并解析各字段
     */
    public void setJson(String json) {
        // Stored before parsing, so getJson returns the new text even when parsing fails.
        this.json = json;
        parseWithJSON();
    }

    /**
     * If the text does not parse as a JSON object, the constructor throws and the outer catch logs
     * it. Every parsed field then keeps its earlier value.
     */
    @Override
    public void parseWithJSON() {
        try {
            JSONObject jsonObject = new JSONObject(json);
            hasExpire = "1".equals(jsonObject.optString("hasExpire"));
            startHours = jsonObject.optString("startHours");
            endHours = jsonObject.optString("endHours");
            startTm = jsonObject.optString("startTm");
            endTm = jsonObject.optString("endTm");
            // Defaults to "1" only when the key is absent.
            isAvailableHoliday = jsonObject.optString("isAvailableHoliday","1");
            
            // A fresh list replaces the old one before reading, so a missing key leaves it empty
            // rather than null.
            dayOfWeekArray = new ArrayList<Integer>(7);
            try {
                final JSONArray dayOfWeekJson = jsonObject.optJSONArray("dayOfWeekArray");
                if (dayOfWeekJson != null) {
                    for (int i = 0; i < dayOfWeekJson.length(); i++) {
                        dayOfWeekArray.add(dayOfWeekJson.optInt(i));
                    }
                }
            } catch (Exception e) {
                // A failure here keeps the entries read so far and moves on to moreHoursList.
                e.printStackTrace();
            }
            
            // Reset first, so that JSON without this key cannot leave hours from an earlier parse.
            moreHoursList = null;
            try {
                JSONArray moreHoursListJSON = jsonObject.optJSONArray("moreHoursList");
                if (moreHoursListJSON != null) {
                    moreHoursList = new ArrayList<String>(moreHoursListJSON.length());
                    for (int i = 0; i < moreHoursListJSON.length(); i++) {
                        moreHoursList.add(moreHoursListJSON.optString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            sellDateType = jsonObject.optString("sellDateType");
            // Reset the same way, so that a missing or empty array leaves the list null rather
            // than stale.
            sellTimeDetailList = null;
            try {
                final JSONArray sellTimeDetailListJSON = jsonObject.optJSONArray("sellTimeDetailList");
                if ((sellTimeDetailListJSON != null)&&(sellTimeDetailListJSON.length()>0)) {
                    sellTimeDetailList = new ArrayList<SellTimePeriodModel>(sellTimeDetailListJSON.length());
                    for (int i = 0; i < sellTimeDetailListJSON.length(); i++) {
                        JSONObject sellTimeDetailListJSONObject = sellTimeDetailListJSON.optJSONObject(i) ;
                        // Null entries are dropped, so the result can be shorter than the JSON
                        // array, and even empty but non-null.
                        if(sellTimeDetailListJSONObject!=null){
                            SellTimePeriodModel sellTimePeriodModel = new SellTimePeriodModel();
                            sellTimePeriodModel.setPeriodIndex(sellTimeDetailListJSONObject.optInt("periodIndex"));

                            // Each period always gets non-null date and hours lists, which are
                            // empty when their keys are missing.
                            List<Integer> sellDateArray = new ArrayList<Integer>();
                            final JSONArray sellDateArrayJSON = sellTimeDetailListJSONObject.optJSONArray("sellDateArray");
                            if(sellDateArrayJSON!=null){
                                for (int i1 = 0; i1 < sellDateArrayJSON.length(); i1++) {
                                    sellDateArray.add(sellDateArrayJSON.optInt(i1));
                                }
                            }
                            sellTimePeriodModel.setSellDateArray(sellDateArray);

                            List<String> sellMoreHoursArray = new ArrayList<String>();
                            // Inside a period, the hours are read from the same key name,
                            // moreHoursList, as the top-level list.
                            final JSONArray sellMoreHoursArrayJSON = sellTimeDetailListJSONObject.optJSONArray("moreHoursList");
                            if(sellMoreHoursArrayJSON!=null){
                                for (int i1 = 0; i1 < sellMoreHoursArrayJSON.length(); i1++) {
                                    sellMoreHoursArray.add(sellMoreHoursArrayJSON.optString(i1));
                                }
                            }
                            sellTimePeriodModel.setMoreHoursList(sellMoreHoursArray);


                            sellTimeDetailList.add(sellTimePeriodModel);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
