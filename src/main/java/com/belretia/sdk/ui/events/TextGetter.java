package com.belretia.sdk.ui.events;

/**
 * An adapter that gives a short text, such as an index letter, for the row at a position.
 */
public interface TextGetter {
    String getTextFromAdapter(int position);
}
