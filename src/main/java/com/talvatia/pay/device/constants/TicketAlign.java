package com.talvatia.pay.device.constants;

/**
 * Alignment of a ticket line or column; value is the ESC a argument.
 */
public enum TicketAlign {
    LEFT(0), CENTER(1), RIGHT(2);

    public final int value;

    TicketAlign(int value) {
        this.value = value;
    }
}
