/*
 * Runs a drag in three steps. startDrag records the row and locks scrolling, moveTo tracks the
 * target row and redraws only when the side changes, and stopDrag moves the row in items, clears
 * the drag and unlocks scrolling. Each step calls notifyDataSetChanged so that the subclass's
 * getView reads the new state. items is the list passed in, so the new order shows to anyone
 * holding it, and dataChanged stays true after the first drop that moves a row.
 */
package com.norlano.adapter;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.norlano.network.JsonObject;

import java.util.List;

/**
 * Base adapter of widget.DragListView. It holds the rows and the drag state that the subclass
 * reads in getView: the row being dragged (dragPosition, hidden until dragFinished), whether the
 * finger is below it (moveDirection 1) or above it (0) or on it (-1), the row height for the
 * shift animation, and whether the order was changed. The list view drives it through
 * startDrag, moveTo and stopDrag; the row is moved in the list when it is dropped.
 */
public abstract class DragListAdapter extends BaseAdapter {
    protected List<JsonObject> items;
    protected int dragPosition = -1;
    protected boolean dragFinished = true;
    protected int moveDirection = -1;
    protected int itemHeight;
    protected boolean dataChanged = false;
    /**
     * The row the finger was last over; only stopDrag uses it.
     */
    private int targetPosition = -1;

    public DragListAdapter(List<JsonObject> items) {
        this.items = items;
    }

    public List<JsonObject> getList() {
        return items;
    }

    /**
     * Hook for the subclass to lock its outer scroll view while a row is dragged.
     */
    public void setScrollEnabled(boolean enabled) {
    }

    /**
     * The rows stay shifted until the next redraw, which the drop brings.
     */
    public Animation getMoveAnimation(int fromY, int toY) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        // The rows slide over 200 ms.
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }

    public void startDrag(int position, int itemHeight) {
        this.dragPosition = position;
        this.targetPosition = position;
        this.itemHeight = itemHeight;
        this.dragFinished = false;
        this.moveDirection = -1;
        setScrollEnabled(false);
        // Redraws at once so that getView can hide the dragged row.
        notifyDataSetChanged();
    }

    /**
     * Follows the row under the finger; the rows are redrawn only when the side changes.
     */
    public void moveTo(int position) {
        // Calls made outside a drag are ignored.
        if (dragFinished || dragPosition < 0) {
            return;
        }
        targetPosition = position;
        // Example: while row 2 is dragged, the finger over row 5 gives 1, over row 0 gives 0, and
        // back over row 2 gives -1.
        int direction = position > dragPosition ? 1 : (position < dragPosition ? 0 : -1);
        if (direction != moveDirection) {
            moveDirection = direction;
            notifyDataSetChanged();
        }
    }

    public void stopDrag() {
        // A drop on the starting row or outside the list leaves the order and dataChanged
        // unchanged.
        if (!dragFinished && targetPosition != dragPosition
                && targetPosition >= 0 && targetPosition < items.size()) {
            // The row is removed first and then inserted at the target index of the shorter list:
            // in [A,B,C,D], dragging row 1 to 3 gives [A,C,D,B].
            JsonObject item = items.remove(dragPosition);
            items.add(targetPosition, item);
            dataChanged = true;
        }
        // The state is reset on every drop, so the next startDrag begins clean.
        dragFinished = true;
        dragPosition = -1;
        moveDirection = -1;
        setScrollEnabled(true);
        notifyDataSetChanged();
    }
}
