/*
 * A horizontally scrolling row with no view recycling: the first layout after an adapter is set
 * creates one child per item, and every layout places all of them by a single scrollOffset. Touch
 * handling only changes that offset and calls requestLayout, so onLayout applies the scroll. A
 * gesture that never moves past the touch slop counts as a tap on the child under the finger.
 */
package com.melsaro.metal.CrazyEchoMirror.CRAZY_Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's views side by side in one row, each a square of the row's height. A drag
 * scrolls the row sideways, and a tap on an item calls the OnItemClickListener with its position.
 */
public class CRAZY_HorizontalListView extends AdapterView<ListAdapter> {
    private final int touchSlop;
    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left; onLayout clamps it to the scrollable range.
     */
    private int scrollOffset;
    private float downX, lastX;
    private boolean dragging;

    public CRAZY_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Clearing the children makes the next onLayout rebuild them from the new adapter,
        // starting unscrolled.
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Every item's view is made at once, each without a convertView.
        if (getChildCount() == 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addViewInLayout(adapter.getView(i, null, this), -1, generateDefaultLayoutParams(), true);
            }
        }
        // Each item is a square of the row's height; e.g. 10 items of side 100 in a 400-wide view
        // allow offsets 0 to 600, while 3 items give a negative range and the offset pins to 0.
        int side = bottom - top;
        // The row can scroll until its last item reaches the right edge.
        scrollOffset = Math.max(0, Math.min(scrollOffset, getChildCount() * side - (right - left)));
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(spec, spec);
            int x = i * side - scrollOffset;
            child.layout(x, 0, x + side, side);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging turns on once the finger strays more than the touch slop from the down
                // point, and it stays on until the next down.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // lastX is the previous event's x, so a finger moving 20 px left adds 20 to
                    // the offset and shifts the items left.
                    scrollOffset += (int) (lastX - event.getX());
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that was a drag clicks nothing; otherwise the first child whose span,
                // left edge included and right edge excluded, holds the up x gets the click.
                for (int i = 0; !dragging && i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                break;
        }
        lastX = event.getX();
        return true;
    }
}
