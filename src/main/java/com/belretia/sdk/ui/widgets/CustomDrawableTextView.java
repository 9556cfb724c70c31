package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A text in the SDK's bold font (its buttons and links).
 */
public class CustomDrawableTextView extends AppCompatTextView {

    public CustomDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getThisTypeface(context, 1));
    }
}
