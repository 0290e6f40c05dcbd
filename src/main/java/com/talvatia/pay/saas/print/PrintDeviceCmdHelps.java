package com.talvatia.pay.saas.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.talvatia.pay.device.utils.EscPosUtils;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.translate.I18nUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Printer commands by company key: mode names, mode and code-page switches, the self-test page.
 * Mode 0 is ESC/POS and mode 2 Star raster; no listed company has a known emulation switch, so
 * none offers one.
 */
public class PrintDeviceCmdHelps {
    private static final List<String> LATIN_LANGUAGES = Arrays.asList("en", "fr", "de", "es", "it", "pt", "nl");

    /**
     * Star raster-only printers (TSP100 class) print everything as an image.
     */
    public static boolean isStarRaster(String company) {
        return company != null && company.startsWith("STAR-TSP100");
    }

    public static String getModeName(int mode) {
        switch (mode) {
            case 1:
                return "STAR";
            case 2:
                return "STAR Raster";
            default:
                return "ESC/POS";
        }
    }

    public static boolean isSupportModeSwitch(String company) {
        return getModeSwitchCmd(company, 0) != null;
    }

    public static byte[] getModeSwitchCmd(String company, int mode) {
        return null;
    }

    /**
     * ESC/POS: FS & (double-byte on) for Chinese and Korean, FS C 1 then FS & for Japanese
     * (Shift-JIS), FS . and ESC t 16 (WPC1252) for Latin languages, ESC t 17 (PC866) for Russian.
     */
    public static byte[] getCodePageCmd(String company, String language) {
        if (isStarRaster(company) || language == null) {
            return null;
        }
        String base = language.split("[_-]")[0];
        if (base.equals("zh") || base.equals("ko")) {
            return new byte[]{0x1C, 0x26};
        }
        if (base.equals("ja")) {
            return new byte[]{0x1C, 0x43, 0x01, 0x1C, 0x26};
        }
        if (LATIN_LANGUAGES.contains(base)) {
            return new byte[]{0x1C, 0x2E, 0x1B, 0x74, 0x10};
        }
        if (base.equals("ru")) {
            return new byte[]{0x1C, 0x2E, 0x1B, 0x74, 0x11};
        }
        return null;
    }

    public static byte[] buildSelfTestCmd(String company, String companyName, String deviceInfo, int printMode, String codePageName) {
        String title = I18nUtils.getString(R.string.da_yin_zi_jian_ye);
        String[] lines = {companyName, deviceInfo, getModeName(printMode), codePageName, "ABC abc 0123 中文"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (printMode == 0) {
            out.writeBytes(new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x01, 0x1D, 0x21, 0x11});
            out.writeBytes((title + "\n").getBytes(EscPosUtils.CHARSET));
            out.writeBytes(new byte[]{0x1D, 0x21, 0x00, 0x1B, 0x61, 0x00});
            for (String line : lines) {
                out.writeBytes((line + "\n").getBytes(EscPosUtils.CHARSET));
            }
            out.writeBytes(new byte[]{0x1B, 0x64, 0x04, 0x1D, 0x56, 0x42, 0x00});
            return out.toByteArray();
        }
        if (printMode == 2) {
            return starRaster(title, lines);
        }
        return null;
    }

    /**
     * ESC * r A, one "b nL nH row" per dot row of the rendered page, ESC * r B.
     */
    private static byte[] starRaster(String title, String[] lines) {
        int width = 576;
        int lineHeight = 32;
        Bitmap page = Bitmap.createBitmap(width, lineHeight * (lines.length + 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        canvas.drawText(title, 0, lineHeight, paint);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, lineHeight * (i + 2), paint);
        }
        byte[] raster = EscPosUtils.raster(page);
        int rowBytes = width / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x1B, 0x2A, 0x72, 0x41});
        for (int offset = 8; offset < raster.length; offset += rowBytes) {
            out.writeBytes(new byte[]{0x62, (byte) rowBytes, (byte) (rowBytes >> 8)});
            out.write(raster, offset, rowBytes);
        }
        out.writeBytes(new byte[]{0x1B, 0x2A, 0x72, 0x42});
        return out.toByteArray();
    }
}
