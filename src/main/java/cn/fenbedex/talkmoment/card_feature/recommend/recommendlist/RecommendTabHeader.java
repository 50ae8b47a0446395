/*
 * Draws a top bar: a search icon at the left, two tabs centred side by side with a sliding
 * indicator under them, a reward timer and a hint bubble at the right, and a divider along the
 * bottom. Selection lives in currentTab and indicatorProgress. switchTab marks the chosen TabItem
 * selected and runs animateIndicator, whose animator updates indicatorProgress and requests
 * layout, and onLayout turns that fraction into the indicator's x. A tap on a TabItem goes through
 * the same switchTab and then tells the TabListener. applyTheme recolours background, indicator
 * and labels from bgColor and tintColor, which the tabs read again whenever their selection
 * changes.
 */
package cn.fenbedex.talkmoment.card_feature.recommend.recommendlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.card_feature.talk.UnreadBadge;
import cn.fenbedex.talkmoment.chat.search.SearchHomeLayout;
import cn.fenbedex.talkmoment.framework.media.MediaManager;
import cn.fenbedex.talkmoment.widget.TimeRewardView;

import unnamed.Analytics;
import unnamed.DialogCallbacks;
import unnamed.FloatingBallView;
import unnamed.LayoutUtils;
import unnamed.PersistentFlag;
import unnamed.SafeClickListener;
import unnamed.SessionManager;

public class RecommendTabHeader extends FrameLayout {

    private Drawable indicatorDrawable;

    private ImageView searchIcon;
    private TabItem firstTab;
    private TabItem recommendTab;
    private TabItem liveTab;
    private View divider;
    private View tipView;

    private View indicator;
    private TimeRewardView rewardView;
    private int iconSize;
    private int statusBarHeight;
    private int tabWidth;
    private int tabHeight;
    private int indicatorHeight;
    private TabListener listener;
    /**
     * indicatorProgress is a tab position as a float: 0 puts the indicator under the first tab, 1
     * under the second, and values in between occur while it slides. currentTab changes only when
     * an animation ends, while targetTab is set when it starts.
     */
    private int currentTab = 0;
    private float indicatorProgress = 0.f;
    /**
     * True while the indicator moves; TabItem taps are ignored meanwhile.
     */
    private boolean isAnimating;
    private int targetTab = 0;
    private int indicatorWidth;
    private int tintColor;
    private int bgColor = Color.WHITE;
    private PersistentFlag prefs;

    public RecommendTabHeader(Context context, TabListener listener, boolean isLive) {
        super(context);

        prefs = new PersistentFlag(context, "sp_force_time_end", 3, false);

        setBackgroundColor(Color.WHITE);
        this.iconSize = LayoutUtils.dp(24);
        this.tabWidth = LayoutUtils.dp(82);
        this.tabHeight = LayoutUtils.dp(22);

        this.statusBarHeight = LayoutUtils.getStatusBarHeight();

        this.indicatorHeight = LayoutUtils.dp(3);
        this.indicatorWidth = LayoutUtils.dp(16);

        this.tintColor = LayoutUtils.getColor(R.color.tab_selected);
        this.listener = listener;

        searchIcon = new ImageView(getContext());
        searchIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Playback stops on every tap, even when the app is busy and the search page does
                // not open.
                MediaManager.getInstance().stopPlaying();

                if (AppManager.getInstance().isBusy()) {
                    return;
                }

                Analytics.getInstance().onEvent(getContext(), "main_search_click");
                SearchHomeLayout dialog = new SearchHomeLayout(getContext());
                AppManager.getInstance().openPage(dialog, new DialogCallbacks.PageListenerAdapter());
            }
        });
        searchIcon.setImageResource(R.drawable.recommend_search);
        addView(searchIcon);

        recommendTab = new TabItem(context, "推荐");
        recommendTab.setIndex(0);
        recommendTab.setSelected(true);
        addView(recommendTab);

        liveTab = new TabItem(context, "广场");
        liveTab.setIndex(1);
        liveTab.setLabelColor(0xff424242);
        addView(liveTab);

        divider = new View(context);
        divider.setBackgroundColor(0xffe5e5e5);
        addView(divider);

        indicator = new View(context);
        // mutate() gives this view its own drawable state, so the colour filter set in applyTheme
        // does not reach other drawables loaded from the same resource.
        indicatorDrawable = (getResources().getDrawable(R.drawable.tab_indicator)).mutate();
        indicator.setBackground(indicatorDrawable);
        addView(indicator);


        rewardView = new TimeRewardView(context);
        addView(rewardView);

        tipView = new View(context);
        tipView.setBackgroundResource(R.drawable.voice_hint_tip);
        // Tapping the hint records it as seen, turns on speed pairing and shows the floating ball;
        // once recorded, the check below keeps it hidden whenever the header is built again.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.setVoiceHintShown(true);
                UserSession.setSpeedPairEnabled(true);
                tipView.setVisibility(GONE);
                AppManager.getInstance().showFloatingView(new FloatingBallView(getContext()));
            }
        });

        if (UserSession.isVoiceHintShown()) {
            tipView.setVisibility(GONE);
        }

        addView(tipView);

        // Start the reward once, for a logged-in session that has not seen it yet
        if (!prefs.get() && SessionManager.getInstance().isLoggedIn()) {
            prefs.set(true);
            rewardView.startReward();
        }
    }


    public RecommendTabHeader(Context context, TabListener listener) {
        this(context, listener, true);
    }


    public void setTextSize(int size) {
        // Only direct TabItem children change size; other children keep theirs.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TabItem) {
                ((TabItem) child).setTabTextSize(size);
            }
        }
    }

    /**
     * The indicator, background and tab labels take the new colors at once, also when the
     * selection stays as it was.
     */
    public void applyTheme(int bgColor, int tintColor) {
        this.bgColor = bgColor;
        this.tintColor = tintColor;
        // setSelected only reaches dispatchSetSelected when the state changes, so the explicit
        // applyColor calls below are what recolour tabs whose selection stays the same.
        setTextColor(currentTab);
        recommendTab.applyColor(bgColor, tintColor);
        liveTab.applyColor(bgColor, tintColor);
        indicatorDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        setBackgroundColor(bgColor);
    }

    public void switchTab(int tabIndex, boolean animate) {
        // Selection, and with it the label colours, changes at once; the indicator follows over
        // 250 ms when animate is true.
        setTextColor(tabIndex);
        animateIndicator(tabIndex, animate);

        // Queued through AppManager with a delay of 300 to apply the current bgColor and tintColor
        // once more.
        AppManager.getInstance().postDelayed(new UiTask() {
            @Override
            public void execute() {
                applyTheme(bgColor, tintColor);
            }
        }, 300);
    }

    public void showTip() {
        // Clearing the stored flag also keeps the hint visible when the header is built again,
        // until it is tapped.
        UserSession.setVoiceHintShown(false);
        tipView.setVisibility(VISIBLE);
    }

    private void animateIndicator(final int newTab, boolean animate) {
        targetTab = newTab;
        isAnimating = true;

        // The animation starts from wherever the indicator is now, so switching again mid-way does
        // not jump: going from 0.4 back to 0, an animated value of 0.5 gives 0.4 + (0 - 0.4) * 0.5
        // = 0.2.
        final float startP = indicatorProgress;

        // Without animation the indicator jumps straight to the new tab and all state settles at
        // once.
        if (!animate) {
            indicatorProgress = newTab;
            isAnimating = false;
            currentTab = newTab;
            requestLayout();
            return;
        }

        ValueAnimator va = ValueAnimator.ofFloat(0.f, 1.f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorProgress = (startP + (newTab - startP)
                        * ((float) animation.getAnimatedValue()));

                requestLayout();
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // currentTab updates only here, after the 250 ms run ends.
                currentTab = newTab;
            }
        });

        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(250);
        va.start();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Every child gets a fixed size; the header itself takes the sizes of both specs as they
        // are.
        LayoutUtils.measure(this.searchIcon, iconSize, iconSize);
        LayoutUtils.measure(this.recommendTab, tabWidth, tabHeight);
        LayoutUtils.measure(this.liveTab, tabWidth, tabHeight);


        LayoutUtils.measure(this.indicator, indicatorWidth, indicatorHeight);
        LayoutUtils.measure(rewardView, LayoutUtils.scale(30));

        LayoutUtils.measure(tipView, LayoutUtils.scale(24), LayoutUtils.scale(24));

        LayoutUtils.measure(divider, widthSize, LayoutUtils.dp(1.5f));

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int mHeight = getMeasuredHeight();
        int iconX = LayoutUtils.getMargin();
        // Items are centred in the area below the status bar: with a height of 200, a status bar
        // of 60 and a 72 px icon, iconY is (200 - 60 - 72) / 2 + 60 = 94.
        int iconY = (mHeight - statusBarHeight - iconSize) / 2;
        iconY += statusBarHeight;
        LayoutUtils.layout(this.searchIcon, iconX, iconY);

        // The two tabs are centred as a pair: a width of 1080 and 246 px tabs place the first at
        // 294 and the second at 540.
        int tabX = (getMeasuredWidth() - tabWidth * 2) / 2;
        int tabY = (mHeight - statusBarHeight - tabHeight) / 2;
        tabY += statusBarHeight;
        LayoutUtils.layout(this.recommendTab, tabX, tabY);

        tabX += tabWidth;
        LayoutUtils.layout(this.liveTab, tabX, tabY);

        // The indicator slides between the tabs as indicatorProgress goes from 0 to 1
        int indicatorX = (int) (recommendTab.getLeft() + (tabWidth - indicatorWidth) / 2 + indicatorProgress * tabWidth);
        // With those tabs and a 48 px indicator, x is 294 + 99 = 393 at progress 0, 516 at 0.5 and
        // 639 at 1. It sits one pixel above the bottom, over the divider, which was added earlier
        // and so is drawn beneath it.
        LayoutUtils.layout(this.indicator, indicatorX, mHeight - indicatorHeight - 1);

        // The reward view is right-aligned with a scale(12) gap and centred in the space below the
        // status bar.
        LayoutUtils.layout(rewardView, getMeasuredWidth() - rewardView.getMeasuredWidth() - LayoutUtils.scale(12), statusBarHeight + (mHeight - statusBarHeight - rewardView.getMeasuredHeight()) / 2);
        // Uses rewardView's bounds from the previous line, so rewardView must be laid out first.
        LayoutUtils.layout(tipView, rewardView.getLeft() - LayoutUtils.scale(24) - tipView.getMeasuredWidth(), rewardView.getTop() + (rewardView.getHeight() - tipView.getMeasuredHeight()) / 2);

        // The divider spans the full width along the bottom edge.
        LayoutUtils.layout(divider, 0, getMeasuredHeight() - divider.getMeasuredHeight());
    }

    public void setFirstText(final String label) {
        // Does nothing while firstTab is null; otherwise the label change is posted to run later
        // on this view's queue.
        if (firstTab == null)
            return;

        post(new UiTask() {
            @Override
            public void execute() {
                firstTab.setLabel(label);
            }
        });
    }

    /**
     * Sets which TabItem is selected, and the label colour follows through dispatchSetSelected;
     * positions other than 0 and 1 change nothing.
     */
    public void setTextColor(int position) {
        if (position == 0) {
            recommendTab.setSelected(true);
            liveTab.setSelected(false);
        }
        if (position == 1) {
            recommendTab.setSelected(false);
            liveTab.setSelected(true);
        }
    }

    class TabItem extends FrameLayout {

        private String label;
        private TextView labelView;
        private Drawable icon;
        private boolean selected;

        private int index = 0;

        private int padding = LayoutUtils.dp(8);

        private View dot;
        private UnreadBadge badge;


        public TabItem(@NonNull Context context, String text) {
            super(context);
            this.label = text;

            labelView = new TextView(getContext());
            labelView.setText(label);
            labelView.setTextSize(16);
            labelView.setTextColor(0xff424242);
            labelView.setGravity(Gravity.CENTER);
            addView(labelView);

            dot = new View(context);
            dot.setVisibility(GONE);
            dot.setBackgroundResource(R.drawable.tab_dot);
            addView(dot);

            badge = new UnreadBadge(context, false);
            addView(badge);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the selected tab while its dot shows counts as a reselect: the
                    // listener hears it and no switch happens.
                    if (dot.getVisibility() == VISIBLE && selected) {
                        if (listener != null) {
                            listener.reselectPage(index);
                        }
                        return;
                    }

                    // Taps during an indicator animation, or on the tab that is already current,
                    // are dropped.
                    if (isAnimating) {
                        return;
                    }

                    if (index == currentTab) {
                        return;
                    }

                    // The header updates itself first, then asks the listener to change page.
                    RecommendTabHeader.this.switchTab(index, true);

                    listener.selectPage(index);

                    if (index == 1) {
                        Analytics.getInstance().onEvent(getContext(), "main_ground_click");
                    }
                }
            });
        }

        public void setTabTextSize(int textSize) {
            labelView.setTextSize(textSize);
        }


        /**
         * The state is kept in selected, which the click handler and applyColor read, and the tab
         * recolours at once.
         */
        @Override
        public void dispatchSetSelected(boolean selected) {
            this.selected = selected;
            applyColor(bgColor, tintColor);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The tab takes whatever size its parent gives. Label and badge are measured with 0
            // specs, which means UNSPECIFIED, so they take their natural size. The dot is a
            // padding-sized square.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

            labelView.measure(0, 0);
            badge.measure(0, 0);

            LayoutUtils.measure(dot, padding, padding);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            LayoutUtils.layout(labelView, (getMeasuredWidth() - labelView.getMeasuredWidth()) / 2, (getMeasuredHeight() - labelView.getMeasuredHeight()) / 2);
            // The dot sits 2 dp right of the label and is centred on it vertically; the badge
            // starts at the label's right edge, 8 dp from the top.
            LayoutUtils.layoutCenterVertical(dot, labelView, labelView.getRight() + LayoutUtils.dp(2));
            LayoutUtils.layout(badge, labelView.getRight(), LayoutUtils.dp(8));
        }


        public void setLabelColor(int color) {
            labelView.setTextColor(color);
        }

        public void setLabel(String label) {
            this.labelView.setText(label);
            this.labelView.requestLayout();
        }

        public void setIndex(int i) {
            this.index = i;
        }

        public void applyColor(int bgColor, int tintColor) {
            // Selected tabs use tintColor; the others use the primary text colour WaColorUtil
            // derives from bgColor.
            if (selected) {
                labelView.setTextColor(tintColor);
                if (icon != null) {
                    icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                labelView.setTextColor(WaColorUtil.getPrimaryTextColor(bgColor));
                if (icon != null) {
                    icon.setColorFilter(WaColorUtil.getPrimaryTextColor(bgColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * selectPage follows a tap on a tab that is not current, after the header has switched;
     * reselectPage follows a tap on the selected tab while its dot is visible.
     */
    public interface TabListener {
        void selectPage(int index);

        void reselectPage(int index);
    }
}
