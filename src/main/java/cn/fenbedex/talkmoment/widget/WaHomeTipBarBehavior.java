/*
 * Keeps a tip bar pinned directly under a HomeContainerView inside a CoordinatorLayout.
 * layoutDependsOn stores that container, initial layout places the bar at its bottom edge, and
 * every later move of the container shifts the bar by the same translation.
 */
package cn.fenbedex.talkmoment.widget;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import cn.fenbedex.talkmoment.home.HomeContainerView;

import java.lang.ref.WeakReference;

import unnamed.DimensionHelper;

public class WaHomeTipBarBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Weakly held so the behavior does not keep the container alive; it is re-captured whenever
     * the referent has been cleared.
     */
    private WeakReference<View> dependentRef;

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
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Assumes layoutDependsOn has already stored the container; the bar's top is placed at the
        // container's bottom edge.
        DimensionHelper.moveTo(child, 0, getDependentView().getBottom());

        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        // For example, a container 300 tall translated to -100 gives the bar a translationY of
        // 200, just below the container's visible bottom.
        float scrollY = getDependentView().getTranslationY();
        float newY = scrollY + getDependentView().getMeasuredHeight();
        child.setTranslationY(newY);

        return true;
    }

    private View getDependentView() {
        return dependentRef.get();
    }
}
