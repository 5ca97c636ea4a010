/*
 * Shows an image through two matrices: baseMatrix fits and centres the drawable in the view, and
 * drawMatrix adds the user's zoom and pan on top. fitImage rebuilds the base and clears the zoom
 * whenever the drawable or the size changes. The pinch listener and drags change drawMatrix, and
 * every change passes through applyMatrix, which corrects the translation so no gap opens at an
 * edge. onTouchEvent asks the parent not to intercept while zoomed or pinched.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full image that starts fitted to the view, zooms with two fingers (1x to 5x) and can be dragged
 * while zoomed. While zoomed it keeps the touch from the parent pager.
 */
public class ImageTouchView extends ImageView {

    /**
     * Zoom limit relative to the fitted size; the lower limit is 1, the fitted size itself.
     */
    private static final float MAX_SCALE = 5f;

    /**
     * Fit-to-view transform from drawable pixels to view pixels; only fitImage changes it.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan applied after baseMatrix; identity means the image is just fitted.
     */
    private Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Pointer count of the previous event; when it changes the reference point is reset, so adding
     * or lifting a finger does not make the image jump.
     */
    private int lastPointerCount;

    public ImageTouchView(Context context) {
        this(context, null);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the total zoom lands exactly on the limit; e.g. at zoom 4 a
                // factor of 1.5 would give 6, so the factor becomes 5 / 4 = 1.25.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                drawMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Fits the image into the view, centred, and resets the zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before the first layout the size is 0, so fitting waits for onSizeChanged.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        drawMatrix.reset();
        applyMatrix();
    }

    private float getZoom() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // Zoom is uniform, since onScale scales both axes by the same factor, so the x scale is
        // the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed image covering the view (or centred where it is smaller) and shows it. */
    private void applyMatrix() {
        // Combined transform: the base fit first, then the user's zoom and pan.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(drawMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Smaller than the view: centre it; larger: pull back an edge that moved inward.
            // Example: view 1000 wide, image 1500 wide with its left at 100, so dx = -100 and the
            // left edges meet.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction also goes into drawMatrix, so the next gesture starts from the
            // corrected position.
            drawMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        // Averages all pointers, so a two-finger drag follows the fingers' midpoint.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = pointerCount;
        }
        // A small margin above 1 keeps float error after zooming back out from counting as zoomed.
        boolean zoomed = getZoom() > 1.01f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Panning pauses while a pinch is active; the scale listener moves the image then.
                if (zoomed && !scaleDetector.isInProgress()) {
                    drawMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to 0 makes the next gesture take its first point as the reference.
                lastPointerCount = 0;
                break;
        }
        if (getParent() != null) {
            // Pinches, and drags of a zoomed image, stay with this view; one finger at fitted size
            // lets the parent, such as a pager, take the swipe.
            getParent().requestDisallowInterceptTouchEvent(zoomed || pointerCount > 1);
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
