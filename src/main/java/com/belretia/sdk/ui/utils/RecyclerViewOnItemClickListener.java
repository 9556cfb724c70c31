/*
 * Reports a single tap on a RecyclerView row to a callback, passing the tapped row's view and
 * adapter position. Touch handling itself stays with the RecyclerView and its rows.
 */
package com.belretia.sdk.ui.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a row of a RecyclerView into onItemClick with the row's view and adapter
 * position. Scrolls and flings are not taps.
 */
public class RecyclerViewOnItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerViewOnItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report true only on the up
                // event that ends a single tap, so scrolls and flings never count.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        boolean tap = gestureDetector.onTouchEvent(e);
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // A tap on empty space finds no child under the point and is ignored.
        if (tap && child != null) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false means the list never intercepts, so rows keep their own touches and
        // scrolling keeps working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
