/*
 * Holds one tax entry of an order, with optional per-goods detail lines in the nested
 * TaxDetailInfoModel, and converts both to and from JSON. parseWithJSON fills every field and
 * builds one detail model for each object in "taxDetailInfoList". toJSONObject writes the same
 * keys back, so the two methods round-trip. The static helpers build string keys from taxTypeId
 * plus deriveType, and findSourceTaxModel uses those keys to choose the matching collected entry
 * from a list.
 */
package com.talvatia.pay.saas.model;

import android.text.TextUtils;

import com.talvatia.saas.order.client.tax.model.TaxInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
public class OrderTaxInfoModel extends BaseModel {


    /**
     * Together with deriveType, this forms the instance key, so one tax type can occur several
     * times in a list, once per deriveType.
     */
    @Getter
    private long taxTypeId;
    @Getter
    private String deriveType;
    /**
     * 税费类型：税外/税内;
     */
    @Getter
    private String taxType;
    /**
     * 税费类型名称
     */
    @Getter
    private String taxTypeName;
    // 税费-税率
    @Getter
    private String taxRateCode;
    // 税率
    @Getter
    private double taxRate = 0;
    /**
     * The amounts are whole-number longs that default to 0; parseWithJSON also yields 0 for any
     * amount missing from the JSON.
     */
    @Getter
    private long preTaxAmt = 0L;
    @Getter
    private long taxAmount = 0L;

    @Getter
    private long afterTaxAmt = 0L;

    @Getter
    private long wipeZeroAmt = 0L;

    @Getter
    private long taxRefundAmt = 0L;


    /**
     * isCollTax 是否收取该税费，1：是 0：否
     */
    @Getter
    private String isCollTax = "0";
    @Getter
    private String subTxnType;
    @Getter
    private long regDiscTransAmt;
    @Getter
    private long orgTaxAmount;

    /**
     * Stays null unless parseWithJSON finds a non-empty detail array or a caller sets it.
     */
    @Setter
    @Getter
    private List<TaxDetailInfoModel> taxDetailInfoList = null;

    // 用 taxTypeId + deriveType 作为实例 key
    // deriveType 为空时：key = "taxTypeId"
    // deriveType 不为空时：key = "taxTypeId:deriveType"
    public static String buildInstanceKey(long taxTypeId, String deriveType) {
        // Null and empty deriveType give the same key, for example (12, null) and (12, "") both
        // give "12", while (12, "A") gives "12:A".
        return taxTypeId + (TextUtils.isEmpty(deriveType) ? "" : ":" + deriveType);
    }

    public static String buildInstanceKey(TaxInfo taxInfo) {
        return buildInstanceKey(taxInfo.getTaxTypeId(), taxInfo.getDeriveType());
    }

    public static String buildInstanceKey(OrderTaxInfoModel model) {
        return buildInstanceKey(model.getTaxTypeId(), model.getDeriveType());
    }

    // 手动修改收款标记时的 key（与 instanceKey 格式不同，用 _ 分隔）
    public static String buildManualModifyKey(long taxTypeId, String deriveType) {
        // Same rule but with "_" as the separator, for example (12, "A") gives "12_A"; the result
        // must not be compared with keys from buildInstanceKey.
        return taxTypeId + (TextUtils.isEmpty(deriveType) ? "" : "_" + deriveType);
    }

    /**
     * 从 OrderTaxInfoModel 列表中找到 taxTypeId 相同且 isCollectTax=true 的源税费实例。
     * 优先精确匹配 instanceKey；找不到时，若存在其他 deriveType 不为空的同 taxTypeId 实例则返回 null，
     * 否则回退到 deriveType 为空的同 taxTypeId 实例。
     */
    public static OrderTaxInfoModel findSourceTaxModel(List<OrderTaxInfoModel> taxModels, long taxTypeId, String deriveType) {
        String key = buildInstanceKey(taxTypeId, deriveType);
        OrderTaxInfoModel fallback = null;
        boolean hasDerived = false;
        for (OrderTaxInfoModel model : taxModels) {
            if (model.getTaxTypeId() == taxTypeId && model.isCollectTax()) {
                if (key.equals(buildInstanceKey(model))) return model;
                // The fallback can only be used when the query has a non-empty deriveType, because
                // an empty-derive entry already matches an empty query exactly; with several such
                // entries the last one wins.
                if (TextUtils.isEmpty(model.getDeriveType())) {
                    fallback = model;
                } else {
                    hasDerived = true;
                }
            }
        }
        // The presence of any derived entry turns a failed exact match into null rather than the
        // plain entry.
        return hasDerived ? null : fallback;
    }


    public void parseWithJSON(JSONObject json) {
        taxTypeId = json.optLong("taxTypeId");
        // isNull is true for both a missing key and JSON null, so either case leaves deriveType
        // null rather than a text value, and the key stays "taxTypeId" only.
        if (json.isNull("deriveType")) {
            deriveType = null;
        } else {
            deriveType = json.optString("deriveType");
        }

        taxType = json.optString("taxType");
        taxTypeName = json.optString("taxTypeName");
        taxRateCode = json.optString("taxRateCode");
        taxRate = json.optDouble("taxRate", 0);
        preTaxAmt = json.optLong("preTaxAmt");
        taxAmount = json.optLong("taxAmount");
        taxRefundAmt = json.optLong("taxRefundAmt");
        afterTaxAmt = json.optLong("afterTaxAmt");
        wipeZeroAmt = json.optLong("wipeZeroAmt");
        regDiscTransAmt = json.optLong("regDiscTransAmt");
        orgTaxAmount = json.optLong("orgTaxAmount");
        // optString gives "" when the key is absent, so the field default "0" is overwritten and
        // isCollectTax() reads false.
        isCollTax = json.optString("isCollTax");
        subTxnType = json.optString("subTxnType");

        JSONArray taxDetailInfoListArray = json.optJSONArray("taxDetailInfoList");
        // When the array is missing or empty, the existing list is left unchanged instead of being
        // cleared.
        if (taxDetailInfoListArray != null && taxDetailInfoListArray.length() > 0) {
            List<TaxDetailInfoModel> models = new ArrayList<>();
            for (int i = 0; i < taxDetailInfoListArray.length(); i++) {
                JSONObject taxDetailInfoModelObj = taxDetailInfoListArray.optJSONObject(i);
                // Array elements that are not JSON objects are skipped, so the list can be shorter
                // than the array.
                if (taxDetailInfoModelObj != null) {
                    TaxDetailInfoModel model = new TaxDetailInfoModel();
                    model.parseWithJSON(taxDetailInfoModelObj);
                    models.add(model);
                }
            }
            this.taxDetailInfoList = models;
        }

    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taxTypeId", taxTypeId);
            // org.json's put with a null value removes the key, so a null deriveType is left out
            // of the output and parses back as null.
            jsonObject.put("deriveType", deriveType);
            jsonObject.put("taxType", taxType);
            jsonObject.put("taxTypeName", taxTypeName);
            jsonObject.put("taxRateCode", taxRateCode);
            jsonObject.put("taxRate", taxRate);
            jsonObject.put("preTaxAmt", preTaxAmt);
            jsonObject.put("taxAmount", taxAmount);
            jsonObject.put("afterTaxAmt", afterTaxAmt);
            jsonObject.put("wipeZeroAmt", wipeZeroAmt);
            jsonObject.put("isCollTax", isCollTax);
            jsonObject.put("subTxnType", subTxnType);
            jsonObject.put("regDiscTransAmt", regDiscTransAmt);
            jsonObject.put("orgTaxAmount", orgTaxAmount);
            jsonObject.put("taxRefundAmt", taxRefundAmt);

            // A null or empty list is left out entirely, which parses back as an unchanged,
            // initially null list.
            if (taxDetailInfoList != null && !taxDetailInfoList.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (TaxDetailInfoModel model : taxDetailInfoList) {
                    jsonArray.put(model.toJSONObject());
                }
                jsonObject.put("taxDetailInfoList", jsonArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * One goods line's share of the parent tax, parsed and written with the same key names it
     * reads.
     */
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class TaxDetailInfoModel extends BaseModel {
        @Getter
        private long detailNo;
        @Getter
        private String thirdDetailNo;
        @Getter
        private String lightThirdDetailNo;
        @Getter
        private long goodsId;
        @Getter
        private String goodsName;
        @Getter
        private long preTaxAmt;
        @Getter
        private double goodsNumber;
        @Getter
        private long taxAmount;

        @Getter
        private long freeTaxAmount;

        @Getter
        private long freeCalcTaxAmt;

        @Getter
        private long wipeZeroAmt;
        @Getter
        private Long taxTypeId;
        @Getter
        private String freeType;

        @Getter
        private long regDiscTransAmt;
        /**
         * 该明细商品该税种原税额
         */
        @Getter
        private long orgTaxAmount;

        /**
         * 该明细商品的额外税额
         */
        @Getter
        private long extraTaxAmt;

        public void parseWithJSON(JSONObject json) {
            detailNo = json.optLong("detailNo");
            thirdDetailNo = json.optString("thirdDetailNo");
            lightThirdDetailNo = json.optString("lightThirdDetailNo");
            goodsId = json.optLong("goodsId");
            goodsName = json.optString("goodsName");
            preTaxAmt = json.optLong("preTaxAmt", 0L);
            goodsNumber = json.optDouble("goodsNumber", 0);
            // optLong always returns a value, so after parsing this boxed field is never null and
            // is 0 when the key is absent.
            taxTypeId = json.optLong("taxTypeId", 0);

            taxAmount = json.optLong("taxAmount", 0);

            freeTaxAmount = json.optLong("freeTaxAmount", 0);

            freeCalcTaxAmt = json.optLong("freeCalcTaxAmt", 0);
            wipeZeroAmt = json.optLong("wipeZeroAmt", 0);
            regDiscTransAmt = json.optLong("regDiscTransAmt", 0);
            orgTaxAmount = json.optLong("orgTaxAmount", 0);
            extraTaxAmt = json.optLong("extraTaxAmt", 0);
            // Unlike the other strings, a missing freeType stays null instead of becoming "".
            freeType = json.optString("freeType", null);
        }

        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("detailNo", detailNo);
                jsonObject.put("thirdDetailNo", thirdDetailNo);
                jsonObject.put("lightThirdDetailNo", lightThirdDetailNo);
                jsonObject.put("goodsId", goodsId);
                jsonObject.put("goodsName", goodsName);
                jsonObject.put("preTaxAmt", preTaxAmt);
                jsonObject.put("goodsNumber", goodsNumber);
                jsonObject.put("taxAmount", taxAmount);
                jsonObject.put("freeTaxAmount", freeTaxAmount);
                jsonObject.put("freeCalcTaxAmt", freeCalcTaxAmt);
                jsonObject.put("wipeZeroAmt", wipeZeroAmt);
                jsonObject.put("regDiscTransAmt", regDiscTransAmt);
                jsonObject.put("orgTaxAmount", orgTaxAmount);
                jsonObject.put("extraTaxAmt", extraTaxAmt);
                // Written as text; org.json's optLong converts numeric strings, so parseWithJSON
                // still reads it back as a number.
                jsonObject.put("taxTypeId", taxTypeId != null ? taxTypeId.toString() : null); // 注意：商品的 taxTypeId 是字符串
                jsonObject.put("freeType", freeType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * True only when taxType is exactly "02"; null or any other code gives false.
     */
    public boolean isTaxOut() {
        return "02".equals(taxType);
    }

    /**
     * 获取是否收取该税费， 1：是 0：否
     */
    public boolean isCollectTax() {
        // Only the exact string "1" counts; "0", "", null or other values all mean the tax is not
        // collected.
        return "1".equals(isCollTax);
    }

}
