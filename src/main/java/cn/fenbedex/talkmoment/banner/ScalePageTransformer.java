/*
 * Shrinks pages as they move off centre, from full size at offset 0 down to scaleMin at offsets of
 * 1 or more. It also moves the pivot so that the shrinking pulls toward the centre page.
 */
package cn.fenbedex.talkmoment.banner;

import android.view.View;

public class ScalePageTransformer extends BasePageTransformer {

    private float scaleMin = 0.85f;

    @Override
    public void transformItem(View view, float offset) {
        int pageWidth = view.getWidth();

        view.setPivotY(view.getHeight() / 2);
        view.setPivotX(pageWidth / 2);

        if (offset < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(scaleMin);
            view.setScaleY(scaleMin);
            view.setPivotX(pageWidth);

        } else if (offset <= 1) { // [-1,1]
            if(offset < 0) //[-1, 0)
            {
                // Linear in offset: -0.5 gives 0.5 * 0.15 + 0.85 = 0.925, with pivotX at 0.75 of
                // the width.
                float scaleFactor = ( 1 + offset ) * ( 1 - scaleMin ) + scaleMin;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                view.setPivotX( pageWidth * ( -offset * .5f + .5f));

            }
            else //[0, 1]
            {
                // Mirror of the left side: 0.5 gives 0.925, with pivotX at 0.25 of the width.
                float scaleFactor = ( 1 + ( -1 * offset ) ) * ( 1 - scaleMin ) + scaleMin;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                view.setPivotX( pageWidth * ((1 - offset) * .5f));
            }
        } else { // (1,+Infinity]
            view.setPivotX(0);
            view.setScaleX(scaleMin);
            view.setScaleY(scaleMin);
        }
    }
}
