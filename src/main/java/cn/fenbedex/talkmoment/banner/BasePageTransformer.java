package cn.fenbedex.talkmoment.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The delegate runs first, so the subclass overrides any property both of them set. The default
 * delegate is the identity transformer, and a null delegate is skipped.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    protected ViewPager.PageTransformer delegate = IdentityPageTransformer.IDENTITY;

    @Override
    public void transformPage(View page, float position) {
        if (delegate != null) {
            delegate.transformPage(page, position);
        }

        transformItem(page, position);
    }

    /**
     * Applies this transformer's own effect after the delegate has run.
     *
     * @param view   The page item View to transform.
     * @param offset The scroll position of this item within the ViewPager.
     */
    protected abstract void transformItem(View view, float offset);
}
