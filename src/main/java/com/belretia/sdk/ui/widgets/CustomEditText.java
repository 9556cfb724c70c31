/*
 * Sets the typeface that Utils.getThisTypeface gives for 3 right after the superclass constructor,
 * so every instance inflated from a layout uses it.
 */
package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A text field in the SDK's regular font.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getThisTypeface(context, 3));
    }
}
