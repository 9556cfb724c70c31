package com.github.aakira.expandablelayout;

/**
 * Stand-in for the expandable-layout library (com.github.aakira), which is not served: told when
 * a layout has opened or closed.
 */
public interface ExpandableLayoutListener {
    void onOpened();

    void onClosed();
}
