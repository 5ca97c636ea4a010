/*
 * Reorders list rows by long-press and drag. A long press (only with a DragListAdapter) snapshots
 * the row into a bitmap, tells the adapter the dragged position and row height, and stops parents
 * from intercepting. onTouchEvent then follows the finger and calls moveTo with the row under it;
 * on up or cancel it clears the bitmap and calls stopDrag. dispatchDraw paints the snapshot over
 * the rows, so a non-null dragBitmap is the single sign that a drag is in progress.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlano.adapter.DragListAdapter;

/**
 * ListView whose rows are reordered by long-pressing a row and dragging it. The adapter must be a
 * DragListAdapter; the dragged row follows the finger as an image and the adapter moves it to
 * the row under the finger.
 */
public class DragListView extends ListView {

    private Bitmap dragBitmap;
    private Paint dragPaint = new Paint();
    /**
     * Y of the last ACTION_DOWN, recorded in both touch hooks because the long-press listener
     * receives no event and startDrag needs the finger position.
     */
    private int downY;
    private int dragY;
    /**
     * Distance from the row's top to the finger at drag start, which keeps the grip point under
     * the finger; e.g. down at 230 on a row whose top is 200 gives 30, and with the finger at 400
     * the image is drawn at 370.
     */
    private int touchOffset;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 180 of 255 makes the dragged image partly see-through.
        dragPaint.setAlpha(180);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(getAdapter() instanceof DragListAdapter)) {
                    return false;
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    private void startDrag(View row, int position) {
        // Height is raised to at least 1 because createBitmap requires positive sizes.
        dragBitmap = Bitmap.createBitmap(row.getWidth(), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        touchOffset = downY - row.getTop();
        dragY = downY;
        // Keeps enclosing scrolling parents from taking the gesture while a row is dragged;
        // released again on up or cancel.
        getParent().requestDisallowInterceptTouchEvent(true);
        ((DragListAdapter) getAdapter()).startDrag(position, row.getHeight());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = (int) ev.getY();
        }
        // With no drag in progress the list handles the touch as usual.
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) ev.getY();
                int position = pointToPosition((int) ev.getX(), dragY);
                // A point between rows or past the ends gives INVALID_POSITION and leaves the
                // order unchanged.
                if (position != INVALID_POSITION) {
                    adapter.moveTo(position);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragBitmap = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                adapter.stopDrag();
                invalidate();
                break;
        }
        // Consumes every event of a drag so the list does not scroll meanwhile.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the image lies on top of them, at x 0, the list's left edge.
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - touchOffset, dragPaint);
        }
    }
}
