package com.talvatia.pay.device.bean;

import android.graphics.Bitmap;

import com.talvatia.pay.device.constants.TicketTextSize;

/**
 * An image line, printed centred as a raster.
 */
public class TicketImageBean extends TicketLineBean {
    public Bitmap image;

    public TicketImageBean(Bitmap image) {
        super(TicketTextSize.NORMAL);
        this.image = image;
    }
}
