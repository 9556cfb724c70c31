package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the expandable-layout library (com.github.aakira), which is not served: a
 * LinearLayout that toggle() collapses (hides) and expands (shows) at once, telling the listener.
 * It starts expanded.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded = true;
    private ExpandableLayoutListener listener;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        setVisibility(expanded ? VISIBLE : GONE);
        if (listener != null) {
            if (expanded) {
                listener.onOpened();
            } else {
                listener.onClosed();
            }
        }
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Lays the content out again after it changed.
     */
    public void initLayout() {
        requestLayout();
    }
}
