/*
 * Shows a horizontally paged carousel of WaBannerItem cards. The pager is narrowed to the card
 * width and centred, so neighbouring cards peek in from both sides. The constructor builds the
 * pager, installs a slower scroller and a scaling transformer, then starts a BannerLoader whose
 * result goes into the adapter on the UI thread. Auto-play is one task on a Handler: each page
 * selection reschedules it, a touch pauses it, and window detach and attach stop and resume it.
 */
package cn.fenbedex.talkmoment.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaRecyclePager;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaViewPagerAdapter;

import java.util.ArrayList;

import unnamed.LayoutUtils;

public class BannerView extends FrameLayout {

    /**
     * Mirrors the pager's selected position through onPageSelected; the auto-play task advances
     * from it.
     */
    private int             currentIndex;

    private boolean         autoPlay = true;

    private int             interval = 8000;

    private int             itemWidth = LayoutUtils.dp(300);

    private WaViewPagerAdapter pagerAdapter;

    private final Handler handler;

    private       UiTask    autoScrollTask;

    public BannerView(Context context) {
        super(context);

        setClipChildren(false);
        setBackgroundColor(Color.WHITE);

        final WaRecyclePager pager = new WaRecyclePager<BannerData>(context) {

            @Override
            protected WaBaseRecycleItem<BannerData> createItem(Context context, int type) {
                return new WaBannerItem(context);
            }
        };

        pager.setClipChildren(false);

        // Side margin that leaves a centred strip of itemWidth. For example, a 1080 px screen and
        // 300 dp at density 3 (900 px) give (1080 - 900) / 2 = 90 px on each side.
        int mAdapterPadding = Math.round((LayoutUtils.getScreenWidth() - itemWidth) * 1.0f / 2);
        pager.setPageMargin(LayoutUtils.dp(18));

        pager.setPageTransformer(true, new ScalePageTransformer());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = mAdapterPadding;
        lp.rightMargin = mAdapterPadding;

        addView(pager, lp);

        final BannerScroller scroller = new BannerScroller(getContext());
        scroller.setDuration(1500);
        scroller.attachToPager(pager);


        pagerAdapter = pager.getAdapter();

        handler = new Handler();

        autoScrollTask = new UiTask() {
            @Override
            public void execute() {

                // Wraps to 0 on reaching size() - 1. With 5 items and index 3, the increment gives
                // 4, which equals 4, so the pager goes to item 0.
                currentIndex++;

                if (currentIndex == pager.getAdapter().size() - 1) {
                    currentIndex = 0;
                }

                pager.setCurrentItem(currentIndex);
            }
        };
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Removing first makes a selection restart the full interval instead of queuing a
                // second pending advance.
                handler.removeCallbacks(autoScrollTask);
                handler.postDelayed(autoScrollTask, interval);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        new BannerLoader().load(new BannerLoader.OnLoadListener() {
            @Override
            public void onLoaded(final ArrayList<BannerData> banners) {
                AppManager.getInstance().runOnUiThread(new UiTask() {
                    @Override
                    public void execute() {

                        // Posted through AppManager so the adapter and pager change on the UI
                        // thread. Clearing first replaces any earlier list.
                        pagerAdapter.clear();
                        pagerAdapter.addAll(banners);

                        pager.setCurrentItem(10000);
                        pager.setOffscreenPageLimit(4);

                        handler.postDelayed(autoScrollTask, interval);
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children receive the event first and their result is passed through, so this only
        // watches touches in order to pause and resume auto-play.
        boolean handled = super.dispatchTouchEvent(ev);

        // pause auto scrolling while the user touches the banner
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                handler.removeCallbacks(autoScrollTask);

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                handler.postDelayed(autoScrollTask, interval);

                break;
        }

        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-play, stopped when the banner left its window, starts again once pages are loaded.
        if (pagerAdapter.size() > 0) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending advance so it does not fire for a banner that has left its window.
        handler.removeCallbacks(autoScrollTask);
    }
}
