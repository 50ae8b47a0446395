/*
 * Stacks a tab header above a two-page pager and keeps them in step. A tap on a tab calls
 * selectPage, which moves the pager. Each page selection, by tap or swipe, calls header.switchTab
 * to move the header's highlight and indicator. The first page is a WaRecommendView and the second
 * a WaLikeView, both built once in the constructor and handed to the pager by position. The public
 * methods pass scrolling and refresh calls on to them.
 */
package cn.fenbedex.talkmoment.card_feature.recommend.recommendlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.card_feature.task.WaLikeView;
import cn.fenbedex.talkmoment.framework.yang.viewpager.PagerView;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaBaseViewPagerItem;

import unnamed.LayoutUtils;

public class RecommendPagerView extends FrameLayout {

    private final PagerView pager;

    private final WaRecommendView recommendView;

    private final WaLikeView likeView;

    /**
     * Built in a field initializer, so it exists before the constructor adds it first; the
     * callback only touches pager when a tab is tapped, after construction.
     */
    private final RecommendTabHeader header = new RecommendTabHeader(getContext(), new RecommendTabHeader.TabListener() {
        @Override
        public void selectPage(int index) {
            pager.setCurrentItem(index);
        }

        @Override
        public void reselectPage(int index) {

        }
    });

    public RecommendPagerView(@NonNull Context context) {
        super(context);

        addView(header);

        pager = new PagerView(context) {
            @Override
            protected WaBaseViewPagerItem createItem(Context c, int index) {
                // Pages 0 and 1 reuse the views held in the fields; any higher index gets a fresh
                // WaRecommendView.
                switch (index) {
                    case 0:
                        return recommendView;
                    case 1:
                        return likeView;
                    default:
                        return new WaRecommendView(c);
                }
            }

            @Override
            protected int getItemType(int position) {
                // Positions 0 and 1 each have their own type and all later positions share type 2,
                // matching what createItem returns.
                if (position < 2) {
                    return position;
                }

                return 2;
            }
        };
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                header.switchTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addView(pager);

        recommendView = new WaRecommendView(context);
        likeView = new WaLikeView(context, "https://chatbot.api.example/converse/group/ugc/session/checked/list?version=002&uid=");
        // Two models give the adapter exactly two pages, one per tab.
        pager.getAdapter().add(new RecommendPageModel(Integer.MIN_VALUE));
        pager.getAdapter().add(new RecommendPageModel(Integer.MIN_VALUE));
    }

    public WaRecommendView getRecommendView() {
        return recommendView;
    }

    public void showTip() {
        header.showTip();
    }

    public void startAutoScroll() {
        recommendView.autoScroll();
    }

    public void stopAutoScroll() {
        recommendView.stopAutoScroll();
    }

    public void scrollToTop() {
        recommendView.scrollToTop();
    }

    /**
     * Only the visible page reloads; any index other than 0 or 1 does nothing.
     */
    public void refreshCurrent() {
        int index = pager.getCurrentItem();
        if (index == 0) {
            recommendView.refresh();
        }

        if (index == 1) {
            likeView.refresh();
        }
    }

    public void setCurrentItem(int index) {
        pager.setCurrentItem(index);
    }

    /*
     * ------------------------------------------------------------------------
     * Override method.
     * ------------------------------------------------------------------------
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The header's height comes from LayoutUtils.scale(72), whatever the height spec says.
        LayoutUtils.measure(header, widthSize, LayoutUtils.scale(72));
        // The pager is one dp taller than the space left below the header, and onLayout starts it
        // one dp higher, so it overlaps the header's bottom dp and still ends at the bottom edge:
        // with height 1000, a 150 px header and 3 px per dp it measures 853, sits at 147 and ends
        // at 1000.
        LayoutUtils.measure(pager, widthSize, heightSize - header.getMeasuredHeight() + LayoutUtils.dp(1));
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        int y = 0;
        LayoutUtils.layout(header, x, y);

        y += header.getMeasuredHeight();
        LayoutUtils.layout(pager, x, y - LayoutUtils.dp(1));
    }
}
