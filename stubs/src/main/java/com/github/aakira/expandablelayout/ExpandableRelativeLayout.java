package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the expandable-layout library (com.github.aakira), which is not served: a
 * RelativeLayout that toggle() collapses (hides) and expands (shows) at once, telling the listener.
 * It starts expanded.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded = true;
    private ExpandableLayoutListener listener;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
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
}
