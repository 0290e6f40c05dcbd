package com.talvatia.pay.saas.print.template;

/**
 * The shift handover report, type "09".
 */
public class TemplateShiftChangeJp extends BaseTemplate {

    @Override
    public String getType() {
        return "09";
    }
}
