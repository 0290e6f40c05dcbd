package com.talvatia.pay.saas.keyboard;

/**
 * What a numeric keypad accepts: whole numbers or amounts, up to an optional maximum.
 */
public class KeyboardConfig {
    private TextInputType inputType = TextInputType.DOUBLE;
    private String maxValue;

    public KeyboardConfig setInputType(TextInputType inputType) {
        this.inputType = inputType;
        return this;
    }

    public KeyboardConfig setMaxValue(String maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public TextInputType getInputType() {
        return inputType;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public enum TextInputType {
        /**
         * Whole numbers, no decimal point.
         */
        LONG,
        /**
         * Amounts with up to two decimals.
         */
        DOUBLE
    }
}
