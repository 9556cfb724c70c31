package com.github.aakira.expandablelayout;

/**
 * Stand-in for the expandable-layout library (com.github.aakira), which is not served: a listener
 * to override only the events wanted.
 */
public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
    }
}
