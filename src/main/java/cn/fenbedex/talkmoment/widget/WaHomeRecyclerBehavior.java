/*
 * Couples a scrolling child with a HomeContainerView header in a CoordinatorLayout. The child's
 * translationY runs between a collapsed stop at topInset + topBarHeight and maxOffset, which is
 * topInset plus the header height, and the header follows it upward. Nested pre-scrolls push the
 * child up, and unconsumed downward scrolls pull it back. When a fling starts or the gesture ends,
 * settle() animates the child to one stop with a Scroller driven by settleRunnable.
 * layoutDependsOn must have seen the header before layout, since the other callbacks read it
 * through dependentRef.
 */
package cn.fenbedex.talkmoment.widget;

import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.Scroller;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.home.HomeContainerView;

import java.lang.ref.WeakReference;

import unnamed.DimensionHelper;
import unnamed.Logger;

public class WaHomeRecyclerBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Set once settle() starts an animation and cleared when a new nested scroll is accepted, so
     * onStopNestedScroll does not start a second settle after a fling.
     */
    private boolean settling;
    private Scroller scroller = new Scroller(WaApplication.instance);
    private Handler handler = new Handler();
    private WeakReference<View> childRef;
    /**
     * -1 until the first layout computes it, once.
     */
    private int maxOffset = -1;
    private int topInset;
    private int topBarHeight;
    // Moves the list along the settle that settle() starts, a step each frame until it ends.
    private Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            View child = childRef.get();
            if (child != null && scroller.computeScrollOffset()) {
                child.setTranslationY(scroller.getCurrY());
                ViewCompat.postOnAnimation(child, this);
            }
        }
    };
    private WeakReference<View> dependentRef;

    //确定关联
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Both views are cached weakly and recaptured only after the earlier one has been
        // collected.
        if (childRef == null || childRef.get() == null) {
            childRef = new WeakReference<>(child);
        }
        if (dependency == null) {
            return false;
        }
        if (dependency instanceof HomeContainerView) {
            if (dependentRef == null || dependentRef.get() == null) {
                dependentRef = new WeakReference<>(dependency);
            }
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        Logger.d("yyyonLayoutChild", "onLayoutChild ");
        // On the first layout topInset is still 0, so the child fills the parent height; later
        // layouts leave topInset of space.
        child.layout(0, 0, parent.getWidth(), parent.getHeight() - topInset);
        if (maxOffset == -1) {
            Logger.d("yyyonLayoutChild", "onOnce");
            topInset = DimensionHelper.dp(WaApplication.getInstance(), 48);
            topBarHeight = DimensionHelper.dp(WaApplication.getInstance(), 44) + DimensionHelper.getStatusBarHeight(WaApplication.getInstance());
            maxOffset = topInset + getDependentView().getMeasuredHeight();
        }

        // The header's y is 0 or negative once it is pushed up, so the child stays below it:
        // maxOffset 744 with header y -300 gives 444.
        child.setTranslationY(maxOffset + getDependentView().getY());
        Logger.d("yyyonLayoutChild", "getDependentView().getY() ; " + getDependentView().getY());
        Logger.i("yyyonLayoutChild", getDependentView().getBottom() + topInset);

        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Logger.d("yyy onDependentViewChanged", "onDependentViewChanged  dependency.getTranslationY() : " + dependency.getTranslationY());
        float translation = child.getTranslationY();

        // The header rises by as much as the child sits above maxOffset: at 744 it is at 0, and at
        // 444 it is at -300.
        float y = -(maxOffset - translation);
        /**
         * 处理头部动画, 这里可以定制动画
         */
        getDependentView().setTranslationY(y);

        return true;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout parent, View child, View directTargetChild, View target, int nestedScrollAxes) {
        Logger.d("yyy","onNestedScrollAccepted");
        // A new gesture stops any settle under way and lets a later stop settle again.
        scroller.abortAnimation();
        settling = false;
        super.onNestedScrollAccepted(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        boolean start = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (start == true) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, int dx, int dy, int[] consumed) {
        if ((dy < 0)) {
            /**
             * 如果是向下 滑动 我们让 RecycleView 优先， 等RecycleView 滑动完成之后我们在进行处理
             */
            return;
        }
        Logger.d("yyy", "dy : " + dy);
        float translation = child.getTranslationY();
        if (dy > 0) {
            float y = translation - dy;
            // The child moves up only while the new position stays within both stops. A step that
            // would cross one is not consumed, so the list scrolls its own content instead:
            // collapsed stop 280, translation 300 and dy 30 give 270, which is rejected.
            if (y >= topInset + topBarHeight && y <= maxOffset) {
                child.setTranslationY(y);
                consumed[1] = dy;
            }
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Logger.d("yyy","onNestedScroll dyConsumed  : " + dyConsumed +" dxConsumed : " + dxConsumed + " dyUnconsumed" +dyUnconsumed +"dxUnconsumed" +dxUnconsumed );
        if (dyUnconsumed > 0) {
            return;
        }
        float translation = child.getTranslationY();
        // Downward scroll the list could not use pulls the child down; here the lower bound is
        // topBarHeight alone.
        if (dyUnconsumed < 0) {
            float y = translation - dyUnconsumed;
            if (y >= topBarHeight && y <= maxOffset) {
                child.setTranslationY(y);
            }
        }
    }


    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        Logger.d("yyy4","onNestedPreFling");
        // Returning true consumes the fling whenever a settle starts.
        return settle(child,velocityY);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        Logger.d("yyy3","onStopNestedScroll target : " + target.getClass().getName());
        if (!settling) {
            // 900 is the slow threshold in settle(), so the stop is chosen by position.
            settle(child, 900.0f);
        }
    }

    // 把列表吸附到收起位置或展开位置
    private boolean settle(View child, float velocity) {
        // Returns false at or past either stop. At speeds up to 900, the child goes to the
        // collapsed stop when it is no farther down than the midpoint between the stops, and to
        // maxOffset otherwise. Faster, a positive velocity collapses and a negative one expands.
        // With stops 280 and 744 the midpoint is 512, so 400 collapses.
        float translationY;
        float targetTransaltionY;
        float startY;
        boolean isTop;
        startY = child.getTranslationY();
        if (child.getTranslationY() <= topInset + topBarHeight || child.getTranslationY() >= maxOffset) {
            return false;
        }
        translationY = child.getTranslationY();
        float pauseY = topInset + topBarHeight;
        if (Math.abs(velocity) <= 900.0f) {
            isTop = !(Math.abs(translationY) > Math.abs((maxOffset - topInset - topBarHeight) / 2 + topInset + topBarHeight));
            velocity = 900;
        } else {
            isTop = velocity > 0;
        }
        if (isTop) {
            targetTransaltionY = pauseY;
        } else {
            targetTransaltionY = maxOffset;
        }
        // The duration is 1,000,000 divided by the speed, in ms: 1111 at 900 and 500 at 2000.
        scroller.startScroll(0, (int) startY, 0, (int) (targetTransaltionY - startY), (int) (1000000.0f / Math.abs(velocity)));
        // The first step goes through handler; settleRunnable then reposts itself with
        // postOnAnimation until the scroller finishes.
        handler.post(settleRunnable);

        settling = true;
        return true;

    }

    /**
     * Null until layoutDependsOn has seen a HomeContainerView.
     */
    private View getDependentView() {
        return dependentRef.get();
    }
}
