/*
 * Builds the byte stream for an ESC/POS printer from a ticket's lines, plus a plain-text rendering
 * of the same lines. encode resets the printer and sets each line's size with GS ! and its
 * alignment with ESC a. It writes text and column rows as GB18030 and images as GS v 0 rasters,
 * then feeds and cuts. Column rows are padded by columns, which measures text with cellWidth so
 * that double-width characters keep the columns lined up.
 */
package com.talvatia.pay.device.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talvatia.pay.device.bean.ColumnLineBean;
import com.talvatia.pay.device.bean.SimpleLineBean;
import com.talvatia.pay.device.bean.TicketImageBean;
import com.talvatia.pay.device.bean.TicketLineBean;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.TicketAlign;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Turns a TicketPrintBean into ESC/POS bytes (text in GB18030, images as GS v 0 rasters).
 */
public class EscPosUtils {
    /**
     * All ticket text is encoded in this charset, so the printer must decode GB18030.
     */
    public static final Charset CHARSET = Charset.forName("GB18030");
    /**
     * Dots per character of font A.
     */
    private static final int CHAR_DOTS = 12;

    public static byte[] encode(TicketPrintBean bean) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC @ resets the printer so that settings left by an earlier job do not apply.
        out.writeBytes(new byte[]{0x1B, 0x40});
        for (TicketLineBean line : bean.getLineList()) {
            // escSize gives 0x11 (double width and height) for BIG and 0x00 for NORMAL and HIDE.
            out.writeBytes(new byte[]{0x1D, 0x21, line.size.escSize()});
            if (line instanceof SimpleLineBean) {
                SimpleLineBean simple = (SimpleLineBean) line;
                writeLine(out, simple.align, simple.text);
            } else if (line instanceof ColumnLineBean) {
                // Characters per line shrink with magnification: 576 dots / 12 = 48 at normal
                // size, and 24 at BIG.
                int chars = bean.getWidth() / CHAR_DOTS / Math.max(line.size.magnify, 1);
                writeLine(out, TicketAlign.LEFT, columns((ColumnLineBean) line, chars));
            } else if (line instanceof TicketImageBean && ((TicketImageBean) line).image != null) {
                out.writeBytes(new byte[]{0x1B, 0x61, (byte) TicketAlign.CENTER.value});
                out.writeBytes(raster(((TicketImageBean) line).image));
                out.write(0x0A);
            }
        }
        // Resets the size, feeds four lines (ESC d 4), then GS V 66 0 feeds to the cutter and
        // makes a partial cut.
        out.writeBytes(new byte[]{0x1D, 0x21, 0x00, 0x1B, 0x64, 0x04, 0x1D, 0x56, 0x42, 0x00});
        return out.toByteArray();
    }

    /**
     * The ticket as plain text lines (images as "[image]"), for cloud printers.
     */
    public static String toText(TicketPrintBean bean) {
        StringBuilder text = new StringBuilder();
        for (TicketLineBean line : bean.getLineList()) {
            if (line instanceof SimpleLineBean) {
                text.append(((SimpleLineBean) line).text);
            } else if (line instanceof ColumnLineBean) {
                // Uses the unmagnified width, so a BIG row here is 48 characters wide even though
                // encode prints it at 24.
                text.append(columns((ColumnLineBean) line, bean.getWidth() / CHAR_DOTS));
            } else {
                text.append("[image]");
            }
            text.append('\n');
        }
        return text.toString();
    }

    private static void writeLine(ByteArrayOutputStream out, TicketAlign align, String text) {
        out.writeBytes(new byte[]{0x1B, 0x61, (byte) align.value});
        out.writeBytes(text.getBytes(CHARSET));
        out.write(0x0A);
    }

    /**
     * Pads each column to its share of the line; a CJK character takes two cells.
     */
    static String columns(ColumnLineBean line, int chars) {
        StringBuilder row = new StringBuilder();
        int used = 0;
        for (int i = 0; i < line.texts.length; i++) {
            // With chars 48 and percents 50/25/25 the cells are 24, 12 and 48-36=12; any rounding
            // leftover lands in the last column.
            int cell = i == line.texts.length - 1 ? chars - used : chars * line.widthPercents[i] / 100;
            used += cell;
            String text = line.texts[i] == null ? "" : line.texts[i];
            // Every column except the last keeps at least one space as a separator; text is never
            // cut, so an overlong cell pushes later columns right.
            int pad = Math.max(cell - cellWidth(text), i == line.texts.length - 1 ? 0 : 1);
            TicketAlign align = line.aligns != null && i < line.aligns.length ? line.aligns[i] : TicketAlign.LEFT;
            // RIGHT puts all padding before the text, and CENTER puts half (rounded down) before
            // it: pad 5 gives 2 spaces before and 3 after.
            int left = align == TicketAlign.RIGHT ? pad : align == TicketAlign.CENTER ? pad / 2 : 0;
            row.append(" ".repeat(left)).append(text).append(" ".repeat(pad - left));
        }
        return row.toString();
    }

    public static int cellWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Code units from U+2E80 up count as two cells, so a surrogate pair counts as four.
            width += text.charAt(i) >= 0x2E80 ? 2 : 1;
        }
        return width;
    }

    /**
     * GS v 0: one bit per dot, dark pixels set.
     */
    public static byte[] raster(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Rows are padded to whole bytes: width 100 gives 13 bytes per row.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // xL xH and yL yH: little-endian byte count per row and row count.
        data[4] = (byte) rowBytes;
        data[5] = (byte) (rowBytes >> 8);
        data[6] = (byte) height;
        data[7] = (byte) (height >> 8);
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            // Reads one row at a time, so the pixel buffer holds only a single row.
            image.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = pixels[x];
                // Luminance with weights 0.30/0.59/0.11 in integer form; a pixel prints only when
                // it is mostly opaque and darker than mid-grey.
                int light = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && light < 128) {
                    // The leftmost pixel maps to the byte's high bit: x=10 sets 0x20 in byte 1 of
                    // its row.
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
