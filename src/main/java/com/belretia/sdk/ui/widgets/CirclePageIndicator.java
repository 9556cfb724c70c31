/*
 * Draws one dot per page of the attached ViewPager. setViewPager registers this view as the
 * pager's page listener, and onPageSelected then only invalidates, so a new page is repainted on
 * selection rather than during the swipe. Both the measured size and the drawing use the pager
 * adapter's count, and every dot takes a cell four radii wide.
 */
package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A centred row of dots, one for each page of a ViewPager; the current page's dot is in the
 * theme's primary colour, the others light grey.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = Utils.getPixelSize(3, context);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the earlier pager stops it from invalidating this view after the switch.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // The page count sets the width, so a new pager needs a new layout as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot's cell is its diameter plus one radius of space on each side. With a 3 px
        // radius and 5 pages, that is 5 × 12 = 60 px plus padding.
        int width = getPaddingLeft() + getPaddingRight() + (int) (getCount() * 4 * radius);
        int height = getPaddingTop() + getPaddingBottom() + (int) (4 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float step = 4 * radius;
        // x is the centre of the first dot, (width − (count − 1) × step) / 2, so the row of
        // centres sits in the middle. For example, width 300, 5 dots and step 36 give 78, the last
        // centre is at 222, and 300 − 222 = 78.
        float x = (getWidth() - count * step + step) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The pager is never null here, because count is above 0 only after setViewPager.
            paint.setColor(i == viewPager.getCurrentItem() ? Utils.getPrimaryColor(getContext()) : Color.LTGRAY);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
