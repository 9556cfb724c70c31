/*
 * Page transformer that shrinks pages linearly as they move away from the centre of the pager,
 * down to a floor of 90% size.
 */
package com.belretia.sdk.ui.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutTransformer implements ViewPager.PageTransformer {

    //<editor-fold desc="Variables">
    private static float MIN_SCALE = 0.90f;
    private static float MIN_ALPHA = 0.5f;
    public boolean isTransRFeq = true;
    //</editor-fold>

    @Override
    public void transformPage(View page, float position) {

        // Offset 0 gives full size, 0.05 gives 0.95, and any offset of 0.1 or more clamps to 0.90.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);

    }
}
