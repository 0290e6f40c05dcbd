/*
 * Turns a payment string into a bitmap for display. createQRCodeBitmap first rejects null content
 * and, by default, users whose model reports pay barcodes disabled. It then sends strings that
 * start with the data:image prefix (case-insensitive, after trimming) to base64 decoding, and
 * everything else to QRCodeUtil for QR encoding. Decoded images are shrunk to fit the requested
 * box with their aspect ratio kept. toLogText uses the same prefix test to keep image payloads out
 * of logs.
 */
package com.talvatia.pay.saas.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.device.utils.QRCodeUtil;
import com.talvatia.pay.saas.login.LoginCtrl;

/**
 * Chooses the right way to render a QR payload: either a plain QR string or a
 * base64 image carried through the QR field.
 */
public class FyQRCodeUtil {

    private static final String TAG = "FyQRCodeUtil";

    public static final String IMAGE_DATA_PREFIX = "data:image";

    private static final String BASE64_SPLIT = "base64,";

    /**
     * This overload always applies the pay-barcode check.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        return createQRCodeBitmap(content, width, height, true);
    }

    /**
     * @param checkPayBarcode when {@code true}, returns {@code null} if the current user has pay barcodes disabled
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
            boolean checkPayBarcode) {
        if (content == null) {
            return null;
        }
        if (checkPayBarcode && LoginCtrl.getInstance().getUserModel().isNotPayBarcode()) {
            return null;
        }
        if (isImageData(content)) {
            return createBitmapFromImageData(content, width, height);
        }
        return QRCodeUtil.createQRCodeBitmap(content, width, height);
    }

    public static boolean isImageData(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // With ignoreCase true only the first prefix-length characters are compared, so "
        // DATA:IMAGE/png;base64,..." counts as image data, and a string shorter than the prefix
        // returns false.
        return text.trim().regionMatches(true, 0, IMAGE_DATA_PREFIX, 0, IMAGE_DATA_PREFIX.length());
    }

    /**
     * Keep logs readable by omitting image payloads.
     */
    public static String toLogText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (!isImageData(text)) {
            return text;
        }
        // Only the total length is kept, e.g. a 5000-character payload logs as the prefix followed
        // by length=5000.
        return IMAGE_DATA_PREFIX + "...(image data omitted, length=" + text.length() + ")";
    }

    private static Bitmap createBitmapFromImageData(String content, int width, int height) {
        int splitIndex = content.indexOf(BASE64_SPLIT);
        if (splitIndex < 0) {
            // At most the first 32 characters are logged, so a malformed payload cannot flood the
            // log.
            XLog.w(TAG + " image data missing base64 split, content=" + content.substring(0,
                    Math.min(content.length(), 32)));
            return null;
        }
        // Everything after the first "base64," is decoded, with spaces turned back into '+' so a
        // payload whose '+' characters became spaces still decodes.
        String base64 = content.substring(splitIndex + BASE64_SPLIT.length()).replace(' ', '+');
        Bitmap bitmap = BitmapUtils.base64ToBitmap(base64);
        if (bitmap == null) {
            XLog.w(TAG + " decode image data failed");
            return null;
        }
        return fitBitmap(bitmap, width, height);
    }

    private static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Images already inside the box are returned as they are; images are only ever shrunk,
        // never enlarged.
        if (bitmapWidth <= width && bitmapHeight <= height) {
            return bitmap;
        }

        // The smaller ratio keeps the aspect ratio: a 400x200 image into a 200x200 box gives scale
        // 0.5 and 200x100, and Math.max stops truncation from producing a zero side.
        float scale = Math.min(width * 1.0f / bitmapWidth, height * 1.0f / bitmapHeight);
        int scaledWidth = Math.max(1, (int) (bitmapWidth * scale));
        int scaledHeight = Math.max(1, (int) (bitmapHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        // createScaledBitmap may hand back the same instance, so the original is recycled only
        // when a new bitmap was made, and the caller never receives a recycled bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

}
