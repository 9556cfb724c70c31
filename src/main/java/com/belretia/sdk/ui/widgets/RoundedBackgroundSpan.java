/*
 * A span that takes its characters' place in a line. getSize reserves the text width plus a third
 * of the text size on each side, and draw fills that same width with a rounded rectangle before
 * drawing the text inset by that padding.
 */
package com.belretia.sdk.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in textColor on a rounded rectangle of backgroundColor, like a badge.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;

    public RoundedBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width must match what draw fills. With text size 30 and text 50 px wide, the padding
        // is 10 a side and the result is 70.
        return Math.round(paint.measureText(text, start, end) + paint.getTextSize() * 2 / 3);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float padding = paint.getTextSize() / 3;
        int color = paint.getColor();
        paint.setColor(backgroundColor);
        // The corner radius equals the side padding. The rectangle spans the full top to bottom of
        // the line.
        canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom), padding, padding, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        // The paint is shared with the rest of the line, so its colour is put back after use.
        paint.setColor(color);
    }
}
