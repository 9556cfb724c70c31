package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A bold text (the SDK's buttons and links) whose compound drawables take the theme's primary
 * colour.
 */
public class CustomDrawableTextView extends AppCompatTextView {

    public CustomDrawableTextView(Context context) {
        this(context, null);
    }

    public CustomDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getThisTypeface(context, 1));
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        for (Drawable drawable : new Drawable[]{left, top, right, bottom}) {
            if (drawable != null) {
                drawable.setColorFilter(Utils.getPrimaryColor(getContext()), PorterDuff.Mode.SRC_IN);
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
