/*
 * Mutable holder for one attribute group on an order: a display name, whether several items may be
 * picked, whether a pick is required, the selectable ShopSpecItemModel entries and a numeric
 * template id.
 */
package com.talvatia.pay.saas.model;

import java.util.List;

public class AttriOrderData {
    private String name;
    private boolean isSupportMulChoice;
    private boolean isRequired;
    private List<ShopSpecItemModel> specModelList;
    private long specTempId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The boolean getters and setters drop the is prefix, so bean-style tools see the properties
     * supportMulChoice and required rather than the field names.
     */
    public boolean isSupportMulChoice() {
        return isSupportMulChoice;
    }

    public void setSupportMulChoice(boolean supportMulChoice) {
        isSupportMulChoice = supportMulChoice;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public List<ShopSpecItemModel> getSpecModelList() {
        return specModelList;
    }

    public void setSpecModelList(List<ShopSpecItemModel> specModelList) {
        this.specModelList = specModelList;
    }

    public long getSpecTempId() {
        return specTempId;
    }

    public void setSpecTempId(long specTempId) {
        this.specTempId = specTempId;
    }
}
