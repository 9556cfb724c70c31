/*
 * Draws three grey dots four radii apart; once showNow starts the endlessly repeating 900 ms
 * animator, each frame redraws so the dot nearest the moving phase swells to 1.5 radius, until
 * hideNow or detaching cancels it.
 */
package com.zl.reik.dilatingdotsprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Stand-in for the dilating-dots progress bar library (com.zl.reik), which is not served: three
 * grey dots that grow and shrink in turn while shown.
 */
public class DilatingDotsProgressBar extends View {

    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, DOTS);

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void showNow() {
        setVisibility(VISIBLE);
        animator.start();
    }

    public void hideNow() {
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (DOTS * 4 * radius), widthMeasureSpec),
                resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float phase = (Float) animator.getAnimatedValue();
        float step = 4 * radius;
        float x = (getWidth() - DOTS * step + step) / 2;
        for (int i = 0; i < DOTS; i++) {
            // A dot is at full size (1.5 radius) while the phase passes over it.
            float grow = Math.max(0, 1 - Math.abs(phase - i - 0.5f));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius * (1 + grow / 2), paint);
        }
    }
}
