/*
 * Shows a ring countdown: a full track circle, a tinted center disc, a progress arc running
 * clockwise from the top, a marker dot at the arc's end and the remaining whole seconds.
 * startCountdown records an uptime base, and frameRunnable runs on each animation frame: it turns
 * elapsed time into progress, redraws, and reposts itself until progress reaches zero. The loop
 * only starts once the view has a width, so onSizeChanged and onAttachedToWindow start a countdown
 * that is pending, and detaching stops it. The arc color moves from deep to light to red as time
 * is used, with short blends between stages.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形倒计时控件。
 */
public class WaitCountdownView extends View {

    private static final int COLOR_DEEP = 0xFF0BA35F;
    private static final int COLOR_LIGHT = 0xFF35C57A;
    private static final int COLOR_RED = 0xFFE8443A;
    private static final int TRACK_NORMAL = 0xFFEFF1F5;
    private static final int TRACK_EXPIRE = 0xFFF9E4E2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int totalSeconds;
    private long totalMs;
    private long startTimeMs;
    private float progress = 1f;
    private boolean running;
    private float centerRadius;

    /**
     * Progress is the fraction of time remaining, counted on the uptime clock. For example, a 10 s
     * countdown with 2500 ms elapsed gives 0.75. At zero the runnable stops reposting and clears
     * running. Because progress is then 0, onAttachedToWindow and onSizeChanged will not start it
     * again.
     */
    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTimeMs;
            // A zero-length countdown goes straight to progress 0 and finishes on its first frame.
            float nextProgress = totalMs <= 0 ? 0f : 1f - (elapsed / (float) totalMs);
            progress = Math.max(0f, Math.min(1f, nextProgress));
            invalidate();
            if (progress > 0f) {
                postOnAnimation(this);
            } else {
                running = false;
            }
        }
    };

    public WaitCountdownView(Context context) {
        this(context, null);
    }

    public WaitCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Track and progress share this stroke width, and onSizeChanged insets the ring by it.
        float strokePx = dp(6f);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokePx);
        trackPaint.setColor(TRACK_NORMAL);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokePx);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        glowPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);

        numPaint.setTextAlign(Paint.Align.CENTER);
        numPaint.setTextSize(sp(54f));
        // If the font asset fails to load, the trace is printed and the default typeface stays.
        try {
            numPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/num2.TTF"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        centerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 开始一轮新的倒计时。
     *
     * @param seconds 倒计时总秒数
     */
    public void startCountdown(int seconds) {
        // Cancelling first removes any queued frame, so two loops never run at once.
        stopCountdown();
        totalSeconds = Math.max(seconds, 0);
        totalMs = totalSeconds * 1000L;
        startTimeMs = SystemClock.uptimeMillis();
        progress = 1f;
        // If the view is not yet laid out, onSizeChanged starts the loop later. startTimeMs is
        // already set, so time spent before layout still counts down.
        if (getWidth() > 0) {
            running = true;
            postOnAnimation(frameRunnable);
        }
        invalidate();
    }

    /**
     * 停止倒计时动画，仅保留当前进度绘制。
     */
    public void stopCountdown() {
        running = false;
        removeCallbacks(frameRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resume the countdown when attached again; it runs from its start time, so the time spent
        // detached still counts down.
        if (totalMs > 0 && !running && progress > 0f) {
            running = true;
            postOnAnimation(frameRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before super ensures no frame stays queued for a view that is leaving the
        // window.
        stopCountdown();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        // The ring is inset by one full stroke. For example, a 200x160 view with an 18 px stroke
        // gives radius 80-18 = 62 and centerRadius 62-32.4 = 29.6, which leaves a gap between disc
        // and ring. The disc radius is clamped at 0.
        float radius = Math.min(w, h) / 2f - progressPaint.getStrokeWidth();
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        centerRadius = Math.max(radius - progressPaint.getStrokeWidth() * 1.8f, 0);
        // This starts a loop that startCountdown deferred because the width was still 0.
        if (getWidth() > 0 && totalMs > 0 && !running && progress > 0f) {
            running = true;
            postOnAnimation(frameRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = arcRect.width() / 2f;
        int color = currentColor();

        trackPaint.setColor(progress <= 0f ? TRACK_EXPIRE : TRACK_NORMAL);
        progressPaint.setColor(color);
        numPaint.setColor(color);
        // The glow keeps the current color's RGB with alpha 0x33, so it is a translucent halo.
        glowPaint.setColor((color & 0x00FFFFFF) | 0x33000000);
        // The center disc is white moved 9% toward the current color.
        centerPaint.setColor(blend(Color.WHITE, color, 0.09f));

        // Drawing order matters: the track and the disc go first, so the arc and marker sit on
        // top.
        canvas.drawArc(arcRect, -90f, 360f, false, trackPaint);
        canvas.drawCircle(cx, cy, centerRadius, centerPaint);

        float progressAngle = 360f * progress;
        if (progressAngle > 0f) {
            canvas.drawArc(arcRect, -90f, progressAngle, false, progressPaint);

            // Angle -90 degrees is the top of the ring. For example, progress 0.25 gives 0
            // degrees, so the marker sits at (cx+radius, cy).
            double angle = Math.toRadians(-90f + progressAngle);
            float dotX = (float) (cx + radius * Math.cos(angle));
            float dotY = (float) (cy + radius * Math.sin(angle));
            canvas.drawCircle(dotX, dotY, dp(6.5f), glowPaint);
            canvas.drawCircle(dotX, dotY, dp(2.4f), dotPaint);
        }

        // Shifting the baseline down by 0.35 of the text size puts the digits close to the
        // vertical center.
        canvas.drawText(remainingText(), cx, cy + numPaint.getTextSize() * 0.35f, numPaint);
    }

    /**
     * Stages are chosen by the consumed fraction. For example, progress 0.43 means 0.57 consumed,
     * which is halfway through the 0.55 to 0.59 blend (ratio 0.5) between deep and light.
     */
    private int currentColor() {
        float consumed = 1f - progress;
        if (consumed <= 0.55f) {
            return COLOR_DEEP;
        }
        if (consumed <= 0.59f) {
            return blend(COLOR_DEEP, COLOR_LIGHT, (consumed - 0.55f) / 0.04f);
        }
        if (consumed <= 0.80f) {
            return COLOR_LIGHT;
        }
        if (consumed <= 0.84f) {
            return blend(COLOR_LIGHT, COLOR_RED, (consumed - 0.80f) / 0.04f);
        }
        return COLOR_RED;
    }

    /**
     * Rounds up, so 10 s at progress 0.75 shows 8. It shows 0 only once progress reaches 0.
     */
    private String remainingText() {
        return String.valueOf((int) Math.ceil(progress * totalSeconds));
    }

    /**
     * Interpolates each RGB channel linearly and forces alpha to fully opaque. The ratio is
     * clamped to 0..1, so the overshoot from currentColor's formulas is harmless.
     */
    private static int blend(int start, int end, float ratio) {
        ratio = Math.max(0f, Math.min(1f, ratio));
        int sr = (start >> 16) & 0xFF;
        int sg = (start >> 8) & 0xFF;
        int sb = start & 0xFF;
        int er = (end >> 16) & 0xFF;
        int eg = (end >> 8) & 0xFF;
        int eb = end & 0xFF;
        return 0xFF000000
                | ((int) (sr + (er - sr) * ratio) << 16)
                | ((int) (sg + (eg - sg) * ratio) << 8)
                | (int) (sb + (eb - sb) * ratio);
    }

    /**
     * Density-scaled pixels for stroke and dot sizes.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The text size follows the user's font scale through scaledDensity.
     */
    private float sp(float value) {
        return value * getResources().getDisplayMetrics().scaledDensity;
    }
}
