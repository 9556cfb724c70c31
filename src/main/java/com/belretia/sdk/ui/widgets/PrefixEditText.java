package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An amount field that shows the rupee sign before the text; the sign is drawn, not typed, so
 * getText holds only the amount.
 */
public class PrefixEditText extends AppCompatEditText {

    private static final String PREFIX = "\u20B9 ";

    private final int prefixLeft;
    private int prefixColor;

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefixLeft = getPaddingLeft();
        prefixColor = getCurrentTextColor();
        setPadding(prefixLeft + (int) getPaint().measureText(PREFIX), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPrefixTextColor(int color) {
        prefixColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int textColor = getPaint().getColor();
        getPaint().setColor(prefixColor);
        canvas.drawText(PREFIX, getScrollX() + prefixLeft, getLineBounds(0, null), getPaint());
        getPaint().setColor(textColor);
    }
}
