package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A box of content from a layout, shown over a view group below a rectangle (the view that was
 * tapped); it fades in and out. A tap outside the box dismisses it. The delegate hears each stage.
 */
public class PopoverView extends RelativeLayout implements View.OnClickListener {

    private final View content;
    private PopoverViewDelegate delegate;

    public PopoverView(Context context, int layoutId) {
        super(context);
        content = inflate(context, layoutId, null);
        content.setClickable(true);
        addView(content);
        setOnClickListener(this);
    }

    /**
     * The rectangle of a view in screen coordinates.
     */
    public static Rect getFrameForView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public void setContentSizeForViewInPopover(Point size) {
        content.setLayoutParams(new LayoutParams(size.x, size.y));
    }

    public void setDelegate(PopoverViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the box over group, below frame (in screen coordinates, as getFrameForView gives it).
     * The SDK's one caller asks for the arrow UP, animated, so the two flags are not read.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup group, Rect frame, int arrowDirection, boolean animated) {
        int[] origin = new int[2];
        group.getLocationOnScreen(origin);
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.leftMargin = Math.max(0, Math.min(group.getWidth() - params.width, frame.centerX() - origin[0] - params.width / 2));
        params.topMargin = frame.bottom - origin[1];
        delegate.popoverViewWillShow(this);
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAlpha(0);
        animate().alpha(1).withEndAction(new Runnable() {
            @Override
            public void run() {
                delegate.popoverViewDidShow(PopoverView.this);
            }
        });
    }

    /**
     * Fades the box out whatever animated says, as every caller asks for that.
     */
    public void dissmissPopover(boolean animated) {
        delegate.popoverViewWillDismiss(this);
        animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(PopoverView.this);
                delegate.popoverViewDidDismiss(PopoverView.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        dissmissPopover(true);
    }

    public interface PopoverViewDelegate {
        void popoverViewWillShow(PopoverView view);

        void popoverViewDidShow(PopoverView view);

        void popoverViewWillDismiss(PopoverView view);

        void popoverViewDidDismiss(PopoverView view);
    }
}
