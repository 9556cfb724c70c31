/*
 * Sizes a grid's columns to its measured width. The constructor reads the column width and
 * installs a GridLayoutManager with one span. Every measure pass then resets the span count from
 * the new width.
 */
package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A grid that fits as many columns of android:columnWidth (80dp when not given) as its width
 * holds, at least one.
 */
public class AutoFitRecyclerView extends RecyclerView {

    private final GridLayoutManager manager;
    private final int columnWidth;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        // The fallback is used only when the layout gives no android:columnWidth; either way the
        // value is in pixels, which is what onMeasure divides by.
        columnWidth = array.getDimensionPixelSize(0, Utils.getPixelSize(80, context));
        array.recycle();
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // This runs after super.onMeasure, so the width is the current one. For example, 1080 px
        // over 240 px columns gives 4 spans, with the 4.5 truncated; a width under one column
        // gives 0, which max raises to 1.
        manager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
    }
}
