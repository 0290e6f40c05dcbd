/*
 * A spec group, or a package group whose specId is the group id, together with its option items.
 * findItemWithItemId matches items by specDetailId, and getRemainingPackageCount says how many
 * more portions the group allows.
 */
package com.talvatia.pay.saas.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 规格组；套餐商品中为套餐分组（specId = 分组 id）
 */
@Getter
@Setter
public class ProductSpecModel {
    private long specId;
    private String specName;
    private int specType;
    private boolean must;
    private int maxCount;
    private boolean repeatSelect;
    /** 允许下单后再选 */
    private boolean selectLater;
    /** 必须选满 maxCount */
    public boolean pckVerityCount;
    private List<SpecItemModel> specItemList;

    public ProductSpecModel() {
    }

    public String getSpecNameMainLanguage() {
        return specName;
    }

    public boolean canSelectPackageLater() {
        return selectLater;
    }

    /**
     * Returns the first item whose specDetailId equals id, or null when the list is unset or
     * nothing matches.
     */
    public SpecItemModel findItemWithItemId(long id) {
        if (specItemList == null) {
            return null;
        }
        for (SpecItemModel item : specItemList) {
            if (item.getSpecDetailId() == id) {
                return item;
            }
        }
        return null;
    }

    /** 剩余可选份数：max(0, maxCount − Σ 份数) */
    public int getRemainingPackageCount(List<SpecItemModel> selected) {
        int used = 0;
        if (selected != null) {
            for (SpecItemModel item : selected) {
                // Each count is cut down to an int. Example: maxCount 3 with counts 1 and 1.5 uses
                // 1 + 1, leaving 1.
                used += (int) item.count;
            }
        }
        // Clamped at 0, so an over-full selection never reports a negative remainder.
        return Math.max(0, maxCount - used);
    }
}
