package com.talvatia.pay.saas.print.template;

import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.constants.FieldKey;

/**
 * One field of a print template: what it prints, how, and its caption texts.
 */
public class PrintField {
    /**
     * Null for a field this version doesn't know: its title and remark print as they are.
     */
    public FieldKey fieldId;
    public boolean show = true;
    public TicketTextSize printTextSize = TicketTextSize.NORMAL;
    public TicketAlign align = TicketAlign.LEFT;
    public String title;
    public String remark;
    /**
     * Lines printed before and after the field's content (e.g. a divider); none when empty.
     */
    public String beforeText;
    public String afterText;
    /**
     * Column header of a field printed as a table.
     */
    public String[] columnTitles;

    public PrintField(FieldKey fieldId, String title) {
        this.fieldId = fieldId;
        this.title = title;
    }

    public PrintField size(TicketTextSize size, TicketAlign align) {
        this.printTextSize = size;
        this.align = align;
        return this;
    }

    public PrintField copy() {
        PrintField copy = new PrintField(fieldId, title);
        copy.show = show;
        copy.printTextSize = printTextSize;
        copy.align = align;
        copy.remark = remark;
        copy.beforeText = beforeText;
        copy.afterText = afterText;
        copy.columnTitles = columnTitles;
        return copy;
    }
}
