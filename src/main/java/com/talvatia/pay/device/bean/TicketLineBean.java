package com.talvatia.pay.device.bean;

import com.talvatia.pay.device.constants.TicketTextSize;

/**
 * One line of a ticket: text, a row of columns or an image.
 */
public abstract class TicketLineBean {
    public final TicketTextSize size;

    protected TicketLineBean(TicketTextSize size) {
        this.size = size == null ? TicketTextSize.NORMAL : size;
    }
}
