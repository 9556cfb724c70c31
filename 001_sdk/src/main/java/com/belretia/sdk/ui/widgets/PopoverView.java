package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belretia.sdk.ui.utils.Utils;

/**
 * A box of content from a layout, shown over a view group next to a rectangle (usually the view
 * that was tapped): below it when the arrow direction is UP, above it otherwise. A tap outside
 * the box dismisses it. The delegate hears each stage.
 */
public class PopoverView extends RelativeLayout implements View.OnClickListener {

    private static final int ARROW_DIRECTION_UP = 1;

    private final View content;
    private PopoverViewDelegate delegate;

    public PopoverView(Context context, int layoutId) {
        super(context);
        content = inflate(context, layoutId, null);
        content.setClickable(true);
        if (content.getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(Utils.getPixelSize(6, context));
            content.setBackground(background);
        }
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
     * Shows the box over group; frame is in screen coordinates, as getFrameForView gives it.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup group, Rect frame, int arrowDirection, boolean animated) {
        int[] origin = new int[2];
        group.getLocationOnScreen(origin);
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.leftMargin = Math.max(0, Math.min(group.getWidth() - params.width, frame.centerX() - origin[0] - params.width / 2));
        params.topMargin = arrowDirection == ARROW_DIRECTION_UP ? frame.bottom - origin[1] : frame.top - origin[1] - params.height;
        if (delegate != null) {
            delegate.popoverViewWillShow(this);
        }
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            setAlpha(0);
            animate().alpha(1).withEndAction(new Runnable() {
                @Override
                public void run() {
                    didShow();
                }
            });
        } else {
            didShow();
        }
    }

    private void didShow() {
        if (delegate != null) {
            delegate.popoverViewDidShow(this);
        }
    }

    public void dissmissPopover(boolean animated) {
        if (delegate != null) {
            delegate.popoverViewWillDismiss(this);
        }
        if (animated) {
            animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        } else {
            remove();
        }
    }

    private void remove() {
        ((ViewGroup) getParent()).removeView(this);
        if (delegate != null) {
            delegate.popoverViewDidDismiss(this);
        }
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
