/*
 * Paints one letter per group of rows beside a RecyclerView and keeps a TextView at its top
 * showing the top row's letter. setOnScrollListener stores the list and registers one scroll
 * listener that calls both update methods. The outer update only invalidates, so onDraw repaints
 * the letters at the rows' new places, and StickyHeader.update sets the top letter. Both read the
 * shared dataSet, one char per adapter position, so it must follow the adapter's order and size.
 * Nothing is drawn until setOnScrollListener has run.
 */
package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The letter index beside an alphabetical list: each group's letter at the group's first row,
 * and the letter of the top row held at the top (the sticky index). The list's scrolling drives
 * both.
 */
public class StickyHeaderIndex extends FrameLayout implements Subscriber {

    private final StickyHeader stickyHeader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] listLocation = new int[2];
    private final int[] ownLocation = new int[2];
    /**
     * Starts empty, so before setDataSet every position is out of range and nothing is drawn or
     * shown.
     */
    private char[] dataSet = new char[0];
    private RecyclerView list;

    public StickyHeaderIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call the group letters would never be
        // painted.
        setWillNotDraw(false);
        TextView stickyIndex = new TextView(context);
        stickyIndex.setGravity(Gravity.CENTER);
        stickyIndex.setTypeface(Typeface.DEFAULT_BOLD);
        stickyIndex.setBackgroundColor(Color.WHITE);
        addView(stickyIndex, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stickyHeader = new StickyHeader(stickyIndex);
        paint.setTextAlign(Paint.Align.CENTER);
        // The painted letters copy the sticky TextView's size and colour, so both kinds of letter
        // look alike.
        paint.setTextSize(stickyIndex.getTextSize());
        paint.setColor(stickyIndex.getCurrentTextColor());
    }

    /**
     * The first letter of each row of the list, in list order.
     */
    public void setDataSet(char[] dataSet) {
        this.dataSet = dataSet;
        invalidate();
    }

    public void setOnScrollListener(RecyclerView recyclerView) {
        // onDraw reads the rows of this list on every frame. The sticky letter gets no text until
        // the first scroll callback.
        list = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                update(recyclerView, dx, dy);
                stickyHeader.update(recyclerView, dx, dy);
            }
        });
    }

    public StickyHeader getStickyHeaderIndex() {
        return stickyHeader;
    }

    @Override
    public void update(RecyclerView recyclerView, float dx, float dy) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (list == null) {
            return;
        }
        list.getLocationInWindow(listLocation);
        getLocationInWindow(ownLocation);
        // This converts list coordinates to this view's and lowers the baseline by half the glyph
        // height, so each letter centres on its row. For example, with the list 40 px lower in the
        // window and ascent −28, descent 8, offset = 40 + 10 = 50; a row at top 100 and height 60
        // then gets baseline 50 + 130 = 180.
        float offset = listLocation[1] - ownLocation[1] - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            // A letter is drawn only at a group's first row: position 0, or a letter that differs
            // from the row before. NO_POSITION (−1) and positions past dataSet are skipped.
            if (position >= 0 && position < dataSet.length && (position == 0 || dataSet[position] != dataSet[position - 1])) {
                canvas.drawText(String.valueOf(dataSet[position]), getWidth() / 2f, offset + row.getTop() + row.getHeight() / 2f, paint);
            }
        }
    }

    /**
     * Keeps the letter of the list's top row in the sticky index.
     */
    public class StickyHeader implements Subscriber {

        private final TextView stickyIndex;

        StickyHeader(TextView stickyIndex) {
            this.stickyIndex = stickyIndex;
        }

        public TextView getStickyIndex() {
            return stickyIndex;
        }

        @Override
        public void update(RecyclerView recyclerView, float dx, float dy) {
            // Child 0 is the first laid-out row, which may be partly scrolled off. An empty list
            // gives null and leaves the index blank.
            View top = recyclerView.getChildAt(0);
            int position = top == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(top);
            // StickyHeader is an inner class, so it reads the outer dataSet and sees every
            // setDataSet at once.
            stickyIndex.setText(position >= 0 && position < dataSet.length ? String.valueOf(dataSet[position]) : "");
        }
    }
}
