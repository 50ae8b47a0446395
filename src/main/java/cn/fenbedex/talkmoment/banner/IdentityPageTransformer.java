package cn.fenbedex.talkmoment.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Changes only scaleX. When it is used as a delegate, ScalePageTransformer overwrites that value
 * right afterwards.
 */
public class IdentityPageTransformer implements ViewPager.PageTransformer {

    /**
     * A shared instance of this transformer.
     */
    public static final ViewPager.PageTransformer IDENTITY = new IdentityPageTransformer();

    @Override
    public void transformPage(View view, float position) {
        // Sets a scale just below 1.0f instead of leaving the page untouched.
        view.setScaleX(0.999f);
    }
}
