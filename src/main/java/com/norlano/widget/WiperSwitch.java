/*
 * Draws its own on/off state and flips it on tap. The state lives in one field: setChecked and
 * performClick both change it and call invalidate, and onDraw repaints track and knob from it;
 * only performClick calls the listener, before handing on to the view's normal click handling.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlano.HSApplication;
import com.norlano.R;

/**
 * On/off switch: a track with a round knob, blue and on the right when on. A tap flips it and
 * tells the listener; setChecked only shows a state.
 */
public class WiperSwitch extends View {

    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public WiperSwitch(Context context) {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable is what lets a tap reach performClick.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50 by 30 dp, but resolveSize lets an exact or smaller limit from the parent
        // win.
        setMeasuredDimension(resolveSize(HSApplication.dpToPx(50), widthMeasureSpec),
                resolveSize(HSApplication.dpToPx(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height as corner radius gives round ends; e.g. 60 px high gives radius 30, so
        // on a 100 px track the knob centre sits at x 30 when off and 70 when on.
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(getResources().getColor(checked ? R.color.button_bg_blue_normal : R.color.light_gray));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = checked ? getWidth() - radius : radius;
        // The knob is 2 dp smaller than the half height, leaving a rim of track colour around it.
        canvas.drawCircle(knobX, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
