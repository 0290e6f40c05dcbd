package com.talvatia.pay.saas.thirdpaymodel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * An Octopus card transaction; values in tenths of HK$ (125 = $12.5).
 */
public class OctopusTranModel {
    /**
     * 1: the card's remaining value is not reported.
     */
    public int octopusType;
    public long transactionValue;
    public long remainingValue;
    public long discountAmount;
    public String cardId;
    public String schemeId;
    /**
     * The discount scheme's name: [English, Chinese]; never null.
     */
    public List<String> schemeName = new ArrayList<>();

    public static OctopusTranModel parse(String busiJson) {
        OctopusTranModel model = new Gson().fromJson(busiJson, OctopusTranModel.class);
        if (model.schemeName == null) {
            model.schemeName = new ArrayList<>();
        }
        return model;
    }
}
