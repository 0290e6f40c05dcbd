package com.talvatia.pay.device.constants;

/**
 * Text size of a template field; HIDE means the field is not printed. magnify is the width and
 * height factor sent with GS !.
 */
public enum TicketTextSize {
    HIDE(0), NORMAL(1), BIG(2);

    public final int magnify;

    TicketTextSize(int magnify) {
        this.magnify = magnify;
    }

    /**
     * The GS ! argument: width factor in the high nibble, height factor in the low one.
     */
    public byte escSize() {
        int factor = Math.max(magnify, 1) - 1;
        return (byte) ((factor << 4) | factor);
    }
}
