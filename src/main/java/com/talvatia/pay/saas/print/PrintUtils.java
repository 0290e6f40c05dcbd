package com.talvatia.pay.saas.print;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talvatia.pay.device.bean.TicketImageBean;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.device.utils.QRCodeUtil;
import com.talvatia.pay.saas.print.template.PrintField;

public class PrintUtils {

    /**
     * A name fit for one ticket line: null gives "", line breaks become spaces.
     */
    public static String handleSpecialName(String name) {
        return name == null ? "" : name.replaceAll("[\\r\\n]+", " ");
    }

    /**
     * A QR image of the content, half the paper width (two thirds for big text); null for empty
     * content.
     */
    public static TicketImageBean createTicketQrBean(PrintField field, String content, int width) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        int size = field != null && field.printTextSize == TicketTextSize.BIG ? width * 2 / 3 : width / 2;
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(content, size, size);
        return bitmap == null ? null : new TicketImageBean(bitmap);
    }
}
