/*
 * Feeds every touch on the list to a gesture detector and turns single taps into item clicks. It
 * always returns false, so scrolling and the rows' own touches carry on as usual. A tap resolves
 * to the child under it, then to that child's adapter position, and is reported only for data
 * rows.
 */
package com.selnotro.atwork.component.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;

/**
 * Tells a tap on a data row of a RecyclerView whose adapter is a {@link BaseQuickAdapter}.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector mGestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (null == mGestureDetector) {
            // Created on the first touch from that list's context. The tap handler keeps that
            // list, so one instance serves a single RecyclerView.
            mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                    if (null != child && null != adapter) {
                        int position = recyclerView.getChildAdapterPosition(child);
                        // View type 0 is the adapter's data row. The loading row, and a row whose
                        // position is not known yet, are ignored.
                        if (RecyclerView.NO_POSITION != position && 0 == adapter.getItemViewType(position)) {
                            onSimpleItemClick(adapter, child, position);
                        }
                    }
                    return false;
                }
            });
        }
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
