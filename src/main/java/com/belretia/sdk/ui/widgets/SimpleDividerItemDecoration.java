/*
 * Adds a one-pixel-scale light-grey line under list rows. getItemOffsets reserves a gap of that
 * height below every item, including the last. onDraw paints into each gap except the one under
 * the last visible child, which stays empty.
 */
package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A thin light-grey line between the rows of a list.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(Color.LTGRAY);
        height = Utils.getPixelSize(1, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so rows keep their width and each is pushed down by the
        // line's height.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short, so no line is drawn under the last child on screen.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            // getBottom excludes the decoration offset, so the line starts exactly where the
            // reserved gap begins.
            int top = parent.getChildAt(i).getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
