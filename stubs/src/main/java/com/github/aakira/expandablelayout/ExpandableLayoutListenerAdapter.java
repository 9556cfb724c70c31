package com.github.aakira.expandablelayout;

/**
 * Stand-in for the expandable-layout library (com.github.aakira), which is not served: the base
 * class of a listener (its one subclass overrides both events).
 */
public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {
}
