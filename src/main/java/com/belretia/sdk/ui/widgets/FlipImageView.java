/*
 * Keeps two drawables and a flipped flag that picks which one is shown. The two drawable setters
 * store their drawable but display it only when it belongs to the current side, so they can be
 * called in either order. toggleFlip inverts the flag and swaps the image. When animation is on,
 * it then tilts each enabled axis to 90 degrees and animates all three axes back to 0, using the
 * stored duration and interpolator. The remaining setters only change what the next toggle does.
 */
package com.belretia.sdk.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * An image with a front and a back drawable. toggleFlip turns it to the other side at once; when
 * animated, the new side then turns in about the enabled axes.
 */
public class FlipImageView extends AppCompatImageView {

    private Drawable drawable;
    private Drawable flippedDrawable;
    /**
     * false means the front drawable is the one on screen.
     */
    private boolean flipped;
    private boolean animated;
    private boolean rotationXEnabled;
    private boolean rotationYEnabled;
    private boolean rotationZEnabled;
    private int duration;
    private Interpolator interpolator;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (!flipped) {
            setImageDrawable(drawable);
        }
    }

    public void setFlippedDrawable(Drawable flippedDrawable) {
        this.flippedDrawable = flippedDrawable;
        if (flipped) {
            setImageDrawable(flippedDrawable);
        }
    }

    public void toggleFlip() {
        flipped = !flipped;
        // A side that was never given a drawable shows no image.
        setImageDrawable(flipped ? flippedDrawable : drawable);
        if (animated) {
            // The new side starts edge-on and turns to face the user.
            setRotationX(rotationXEnabled ? 90 : 0);
            setRotationY(rotationYEnabled ? 90 : 0);
            // setRotation is the Z axis. Axes that are not enabled are set to 0, so only the
            // enabled ones turn in.
            setRotation(rotationZEnabled ? 90 : 0);
            // duration stays 0 until setDuration is called.
            animate().rotationX(0).rotationY(0).rotation(0).setDuration(duration).setInterpolator(interpolator);
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRotationXEnabled(boolean enabled) {
        rotationXEnabled = enabled;
    }

    public void setRotationYEnabled(boolean enabled) {
        rotationYEnabled = enabled;
    }

    public void setRotationZEnabled(boolean enabled) {
        rotationZEnabled = enabled;
    }
}
