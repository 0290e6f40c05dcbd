package com.talvatia.pay.saas.print.template;

/**
 * The invoice label of an order or of one of its split parts, type "40".
 */
public class TemplateInvoiceLabelJp extends BaseTemplate {

    @Override
    public String getType() {
        return "40";
    }
}
