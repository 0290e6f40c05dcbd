/*
 * Carries one table row: texts[i] is laid out with aligns[i] in widthPercents[i] of the line,
 * except the last column, which EscPosUtils.columns gives whatever width remains.
 */
package com.talvatia.pay.device.bean;

import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;

/**
 * A row of columns; widthPercents add up to 100.
 */
public class ColumnLineBean extends TicketLineBean {
    public final String[] texts;
    public final TicketAlign[] aligns;
    public final int[] widthPercents;

    public ColumnLineBean(TicketTextSize size, String[] texts, TicketAlign[] aligns, int[] widthPercents) {
        super(size);
        this.texts = texts;
        this.aligns = aligns;
        this.widthPercents = widthPercents;
    }
}
