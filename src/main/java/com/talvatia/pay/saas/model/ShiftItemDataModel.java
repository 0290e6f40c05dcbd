package com.talvatia.pay.saas.model;

/**
 * One row of a shift list: its name and its value text.
 */
public class ShiftItemDataModel {
    public String startTitle;
    public String endTitle;
}
