/*
 * Holds a single aligned text line; a null alignment becomes LEFT and null text becomes an empty
 * string, so the encoders never read null.
 */
package com.talvatia.pay.device.bean;

import com.talvatia.pay.device.constants.TicketAlign;
import com.talvatia.pay.device.constants.TicketTextSize;

public class SimpleLineBean extends TicketLineBean {
    public final TicketAlign align;
    public final String text;

    public SimpleLineBean(TicketTextSize size, TicketAlign align, String text) {
        super(size);
        this.align = align == null ? TicketAlign.LEFT : align;
        this.text = text == null ? "" : text;
    }
}
