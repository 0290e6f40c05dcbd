/*
 * Draws a row of overlapping filled dots, one per table state, each ringed in white, and stops at
 * four dots plus an overflow dot with a three-point ellipsis. setStateColors turns the caller's
 * colors and count into the dotColors array and the overflow flag, then asks for both a new layout
 * and a redraw. onMeasure sizes the view from that array, and onDraw paints it. The static
 * getStateColor maps one DeskInfoModel to its state color, so a caller can build the array it
 * passes in.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talvatia.pay.baselibrary.LanguageUtils;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.manager.DeskStateManager;
import com.talvatia.pay.saas.model.DeskInfoModel;
import com.talvatia.pay.saas.utils.AppInfoUtils;

/**
 * 桌台状态小圆点
 */
public class SubTableStateView extends View {

    /**
     * Most real state dots shown; past this count one extra overflow dot is appended.
     */
    private static final int MAX_COLOR_DOT = 4;
    private static final float VISIBLE_RATIO = 0.4F;
    private static final float DOT_SIZE_DP = 12f * 1.1f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ellipsisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] dotColors = new int[0];
    private boolean overflow;

    private final int dotSize = AppInfoUtils.dipToPx(DOT_SIZE_DP);
    private final int strokeWidth = AppInfoUtils.dipToPx(1F);
    /**
     * Each dot starts this far right of the previous one, so dots overlap and only about 40% of
     * each shows. For example, with dotSize 40 px and strokeWidth 3 px the step is round(16)+3 =
     * 19 px. The max keeps the step at least 1 px.
     */
    private final int dotStep = Math.max(Math.round(dotSize * VISIBLE_RATIO) + strokeWidth, 1);
    private final int overflowColor = Color.parseColor("#9d9d9d");

    public SubTableStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);
        ellipsisPaint.setStyle(Paint.Style.FILL);
        ellipsisPaint.setColor(Color.WHITE);
    }

    public SubTableStateView(Context context) {
        this(context, null);
    }

    /**
     * totalCount is the larger of stateCount and the array length, so a count beyond the supplied
     * colors still gets dots. For example, 2 colors with stateCount 6 overflow into 5 entries: two
     * given colors, two filler overflowColor dots and a final overflowColor dot with the ellipsis.
     * 2 colors with stateCount 3 give 3 entries, the last one filler. A null array counts as
     * length 0.
     */
    public void setStateColors(int[] colors, int stateCount) {
        int dataSize = colors == null ? 0 : colors.length;
        int totalCount = Math.max(stateCount, dataSize);

        overflow = totalCount > MAX_COLOR_DOT;
        int renderSize = overflow ? MAX_COLOR_DOT + 1 : Math.min(totalCount, MAX_COLOR_DOT);
        dotColors = new int[renderSize];
        for (int i = 0; i < renderSize; i++) {
            if (overflow && i == renderSize - 1) {
                dotColors[i] = overflowColor;
            } else if (colors != null && i < dataSize) {
                dotColors[i] = colors[i];
            } else {
                dotColors[i] = overflowColor;
            }
        }
        // The measured width depends on the dot count, so a layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Checks run in priority order: waiting-to-clear wins over open, and open wins over order. An
     * ordered table is further split by pre-print status and then by the DeskStateManager pay-done
     * check. Anything else gets gray_60. A null model throws NullPointerException on the first
     * call.
     */
    public static int getStateColor(DeskInfoModel deskInfoModel) {
        if (deskInfoModel.isWaitClear()) {
            return LanguageUtils.getColor(R.color.table_state_clear);
        } else if (deskInfoModel.isOpenStatus()) {
            return LanguageUtils.getColor(R.color.table_state_open);
        } else if (deskInfoModel.isOrderStatus()) {
            if (deskInfoModel.isPrePrintStatus()) {
                return LanguageUtils.getColor(R.color.table_state_print);
            } else {
                if (DeskStateManager.getInstance().isPayDone(deskInfoModel)) {
                    return LanguageUtils.getColor(R.color.table_state_pay_done);
                } else {
                    return LanguageUtils.getColor(R.color.table_state_order);
                }
            }
        } else {
            return LanguageUtils.getColor(R.color.gray_60);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dotCount = dotColors.length;
        // With 5 dots, dotSize 40, step 19 and stroke 3, the width is 40+4*19+6 = 122 and the
        // height is 46. resolveSize then fits these values to the parent's spec.
        int width = dotCount <= 0 ? 0 : dotSize + (dotCount - 1) * dotStep + strokeWidth * 2;
        int height = dotCount <= 0 ? 0 : dotSize + strokeWidth * 2;
        setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotColors.length == 0) return;
        float radius = dotSize / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < dotColors.length; i++) {
            // The first center sits one stroke plus one radius from the left edge. Later dots are
            // drawn over earlier ones, so the last dot ends up on top.
            float centerX = (strokeWidth + radius) + i * dotStep;
            dotPaint.setColor(dotColors[i]);
            // The radius is shrunk by half the stroke so the white ring stays inside the dotSize
            // box that onMeasure reserved.
            canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2f, dotPaint);
            canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2f, strokePaint);
            if (overflow && i == dotColors.length - 1) {
                drawEllipsis(canvas, centerX, centerY);
            }
        }
    }

    /**
     * Three white points, centered on the overflow dot and spaced gap apart. Their radius never
     * drops below 1 px.
     */
    private void drawEllipsis(Canvas canvas, float centerX, float centerY) {
        float radius = Math.max(AppInfoUtils.dipToPx(1F), 1F);
        float gap = AppInfoUtils.dipToPx(2.2F);
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(centerX + gap * i, centerY, radius, ellipsisPaint);
        }
    }
}
