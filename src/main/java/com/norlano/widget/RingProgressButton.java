/*
 * Draws itself as a grey ring, a blue arc from the top covering the progress percentage of the
 * circle, and in the middle a pause mark while downloading or a down arrow otherwise. setProgress
 * and setIsDownloading only store state and invalidate, so onDraw always shows the latest values.
 * Clicks reach OnProgressButtonClickListener through the view's ordinary click listener.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlano.R;

/**
 * Round download button: a ring filled to the download progress, with a pause mark while
 * downloading and a down arrow otherwise.
 */
public class RingProgressButton extends View {

    public interface OnProgressButtonClickListener {
        void onProgressButtonClick();
    }

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress;
    private boolean downloading;

    public RingProgressButton(Context context) {
        this(context, null);
    }

    public RingProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp converted with the display density; the same width serves the ring, arc and marks.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(getResources().getColor(R.color.light_gray));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(getResources().getColor(R.color.button_bg_blue_normal));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(stroke);
        // Round caps soften the ends of the mark lines.
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setColor(getResources().getColor(R.color.button_bg_blue_normal));
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        // Kept in range, e.g. 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setIsDownloading(boolean downloading) {
        this.downloading = downloading;
        invalidate();
    }

    public void setOnProgressButtonClickListener(final OnProgressButtonClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProgressButtonClick();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the ring's outer edge stays inside the square.
        float half = ringPaint.getStrokeWidth() / 2;
        // A square of the smaller side, centred, so a non-square view still gets a circle; e.g.
        // 100 x 60 gives size 60 and left 20.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, ringPaint);
        // -90 degrees is twelve o'clock and the sweep runs clockwise, e.g. progress 25 sweeps 90
        // degrees to three o'clock.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, progressPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the mark's height is a fifth of the ring size, e.g. size 60 gives marks 24 tall.
        float mark = size / 5;
        if (downloading) {
            // Two vertical bars one mark-width apart form the pause sign.
            canvas.drawLine(cx - mark / 2, cy - mark, cx - mark / 2, cy + mark, markPaint);
            canvas.drawLine(cx + mark / 2, cy - mark, cx + mark / 2, cy + mark, markPaint);
        } else {
            // A vertical stem and two diagonals meeting at its bottom form the arrow.
            canvas.drawLine(cx, cy - mark, cx, cy + mark, markPaint);
            canvas.drawLine(cx - mark, cy, cx, cy + mark, markPaint);
            canvas.drawLine(cx + mark, cy, cx, cy + mark, markPaint);
        }
    }
}
