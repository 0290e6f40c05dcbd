package com.talvatia.pay.saas.print.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A print template: its type and its fields in print order.
 */
public abstract class BaseTemplate {
    private List<PrintField> fields;

    public abstract String getType();

    /**
     * The fields, built once from the manager's defaults for this type; each known field gets its
     * caption through applyFieldRemark.
     */
    public List<PrintField> getNewTemplateFields() {
        if (fields == null) {
            List<PrintField> created = PrintTemplateManager.defaultFields(getType(), getMainLocale());
            for (PrintField field : created) {
                if (field.fieldId != null) {
                    applyFieldRemark(field);
                }
            }
            fields = created;
        }
        return fields;
    }

    protected void applyFieldRemark(PrintField field) {
    }

    /**
     * The print language.
     */
    protected Locale getMainLocale() {
        return PrintTemplateManager.getInstance().getMainLocale();
    }

    public BaseTemplate copyTemplate() {
        try {
            BaseTemplate copy = getClass().getDeclaredConstructor().newInstance();
            copy.fields = new ArrayList<>();
            for (PrintField field : getNewTemplateFields()) {
                copy.fields.add(field.copy());
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
