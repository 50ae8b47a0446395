/*
 * Drives a title bar's collapsed state and background opacity from how far a HomeContainerView has
 * been translated off screen. layoutDependsOn caches the container weakly, and each dependency
 * change turns the container's visible bottom into a fraction of its height that feeds the
 * FadingTitleView.
 */
package cn.fenbedex.talkmoment.widget;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import cn.fenbedex.talkmoment.home.HomeContainerView;
import cn.fenbedex.talkmoment.home.user.titlebar.FadingTitleView;

import java.lang.ref.WeakReference;

import unnamed.LogHelper;

public class WaHomeTitleBarBehavior extends CoordinatorLayout.Behavior<View> {
    private WeakReference<View> dependentRef;
    /**
     * Lower bound subtracted from both the visible bottom and the height before dividing, shifting
     * where the fraction reaches zero.
     */
    private float minOffset;
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency != null && dependency instanceof HomeContainerView) {
            if (dependentRef == null || (dependentRef.get() == null)) {
                dependentRef = new WeakReference<>(dependency);
            }
            return true;
        }
        return false;
    }


    @Override

    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float scrollY = getDependentView().getTranslationY();
        float newY = scrollY + getDependentView().getMeasuredHeight();
        // Only FadingTitleView children are updated, yet the method reports a change for any
        // child.
        if (child instanceof FadingTitleView) {

            // 计算透明值
            float alpha = (newY - minOffset) / ((float) dependency.getMeasuredHeight() - minOffset);

            // With minOffset 0 and height 300, a translation of -150 gives alpha 0.5, so the title
            // stays expanded and the background is drawn at 0.5 opacity.
            if (alpha > 0.1) {

                ((FadingTitleView) child).setCollapsed(false);
            } else {

                ((FadingTitleView) child).setCollapsed(true);
            }
            LogHelper.log("yyyy", "alpha : " + alpha);


            // Snapping near-full values to 1 makes the background fully transparent when the
            // container is almost unscrolled.
            if (alpha > 0.95) {
                alpha = 1.0f;
            }

            ((FadingTitleView) child).setBgAlpha(1.0f - alpha);

        }
        return true;
    }

    private View getDependentView() {
        return dependentRef.get();
    }
}
