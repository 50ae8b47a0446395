/*
 * Runs a floating panel of six icon buttons and a matching-status panel, all driven by a
 * FloatingBallView controller. The buttons sit in two groups of three, placed side by side exactly
 * one panel width apart. The menu moves between the groups by animating its own horizontal scroll,
 * not by moving children. Clicks forward to the controller, which sets a state, starts or cancels
 * a match or collapses the panel. updateState and reset read the controller's state back to choose
 * between the buttons and the matching panel.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;

public class FloatingMenu extends FrameLayout {
    /**
     * Shared with the inner MatchingPanel, whose cancel button reaches it through the enclosing
     * instance.
     */
    private FloatingBallView controller;

    private MenuItem playButton;
    private MenuItem chatButton;
    private MenuItem beingChattedButton;
    private MenuItem battleButton;
    private MenuItem honorButton;
    private MenuItem backButton;
    private MatchingPanel matchingPanel;

    /**
     * Width of one page of buttons; onLayout shifts the second group right by exactly this amount,
     * and panelHeight is used to centre the row vertically.
     */
    private int panelWidth = LayoutUtils.dp(252);
    private int panelHeight = LayoutUtils.dp(120);
    /**
     * Each MenuItem is measured itemSize by itemHeight, which leaves 82 - 52 = 30dp under the 52dp
     * icon for the 3dp gap and the label.
     */
    private int itemSize = LayoutUtils.dp(52);
    private int itemHeight = LayoutUtils.dp(82);

    public FloatingMenu(@NonNull Context context, FloatingBallView controller) {
        super(context);
        this.controller = controller;

        playButton = new MenuItem(context, R.drawable.menu_play, "想开黑");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(getContext(), "main_suspension_ball_play_games_click");
                // Only the initial state slides the menu to the second group; any other state
                // shows a toast instead.
                if (FloatingMenu.this.controller.isInit()) {
                    expandMenu();
                } else {
                    AppManager.getInstance().showToast("被撩中不能开黑");
                }
            }
        });
        addView(playButton);

        chatButton = new MenuItem(context, R.drawable.menu_chat, "想撩人");
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(getContext(), "main_suspension_ball_chat_click");
                controller.setState(MatchState.PICK);
                controller.startMatch();
                controller.collapsePanel();
            }
        });
        addView(chatButton);

        beingChattedButton = new MenuItem(context, R.drawable.menu_be_chatted, "想被撩");
        beingChattedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent(getContext(), "main_suspension_ball_being_chatted_click");
                // TextUtils.isEmpty treats both null and "" as empty, so a user with no sex set
                // gets the gender hint and no match starts.
                if (!TextUtils.isEmpty(SessionManager.getInstance().getCurrentUser().getSex())) {
                    // The button toggles: tapping it again while waiting cancels the match rather
                    // than starting another.
                    if (controller.isWaiting()) {
                        controller.cancelMatch();
                    } else {
                        controller.setState(MatchState.WAITING);
                        controller.collapsePanel();
                        controller.startMatch();
                    }
                } else {
                    controller.showGenderHint();
                }
            }
        });
        addView(beingChattedButton);

        battleButton = new MenuItem(context, R.drawable.menu_battle, "刺激战场");
        battleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the panel first also scrolls back to the first page, where the panel is
                // laid out.
                showMatchingPanel();
                controller.enterBattleField();
                controller.startMatch();
            }
        });
        addView(battleButton);

        honorButton = new MenuItem(context, R.drawable.menu_honor, "王者荣耀");
        honorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMatchingPanel();
                controller.enterHonor();
                controller.startMatch();
            }
        });
        addView(honorButton);

        backButton = new MenuItem(context, R.drawable.menu_back, "返回");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseMenu();
            }
        });
        addView(backButton);

        matchingPanel = new MatchingPanel(context);
        // Hidden until a match is under way; showMatchingPanel and showMenuItems swap it against
        // the buttons.
        matchingPanel.setVisibility(GONE);
        addView(matchingPanel);

        GradientDrawable background = new GradientDrawable();
        // Semi-transparent black (alpha 0xB3 of 0xFF) with 12dp corners sits behind both pages.
        background.setColor(0xB3000000);
        background.setCornerRadius(LayoutUtils.dp(12));
        this.setBackground(background);
    }

    /**
     * Brings the view in line with the controller's state. The initial state restores the third
     * button's default icon and label, in-game shows the matching panel, and waiting shows the
     * buttons with the waiting icon and label. If none of the three checks holds, nothing changes;
     * the initial branch does not show the buttons itself, which reset does beforehand.
     */
    protected void updateState() {
        if (controller.isInit()) {
            beingChattedButton.setIcon(R.drawable.menu_be_chatted);
            beingChattedButton.setLabel("想被撩");
        } else if (controller.isInGame()) {
            showMatchingPanel();
        } else if (controller.isWaiting()) {
            showMenuItems();
            beingChattedButton.setIcon(R.drawable.menu_waiting);
            beingChattedButton.setLabel("被撩中");
        }
    }

    protected void reset() {
        // Returns to the first page and the buttons before updateState, so only the in-game case
        // ends with the panel showing.
        this.scrollTo(0, 0);
        this.showMenuItems();
        this.updateState();
    }

    private void showMatchingPanel() {
        // Visibility goes by child type, not by field, so every MenuItem child is hidden and every
        // MatchingPanel child is shown.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuItem) {
                getChildAt(i).setVisibility(GONE);
            } else if (getChildAt(i) instanceof MatchingPanel) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        }
        // The panel is laid out on the first page, so an expanded (scrolled) menu would leave it
        // out of view without this.
        this.scrollTo(0, 0);
    }

    private void showMenuItems() {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuItem) {
                getChildAt(i).setVisibility(VISIBLE);
            } else if (getChildAt(i) instanceof MatchingPanel) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    private void expandMenu() {
        // Animates scrollX from 0 to the measured width over 300ms, with one scrollTo per frame.
        // onLayout places the second group panelWidth to the right, so the pages line up when the
        // menu's measured width equals panelWidth.
        ValueAnimator animator = ValueAnimator.ofInt(0, getMeasuredWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                scrollTo(value, 0);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    private void collapseMenu() {
        // The reverse animation, ending at scrollX 0, where the first group shows.
        ValueAnimator animator = ValueAnimator.ofInt(getMeasuredWidth(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                scrollTo(value, 0);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes straight from the spec whatever its mode, so the parent's spec decides
        // the panel size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuItem) {
                // Children get fixed dp sizes, not content sizes: buttons are 52 by 82dp and the
                // matching panel is 220 by 100dp.
                LayoutUtils.measure(getChildAt(i), itemSize, itemHeight);
            }
            if (getChildAt(i) instanceof MatchingPanel) {
                LayoutUtils.measure(getChildAt(i), LayoutUtils.dp(220), LayoutUtils.dp(100));
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Left margin that centres a row of three items spaced 2s apart (s being
        // LayoutUtils.getSpacing()) inside panelWidth. The row spans 3*itemSize + 4s, so the
        // margin x is equal on both sides. With s = 6dp, x = (252 - 156 - 24) / 2 = 36dp.
        int x = (panelWidth - itemSize * 3 - LayoutUtils.getSpacing() * 4) / 2;
        // Vertical centring: (120 - 82) / 2 = 19dp from the top.
        int y = (panelHeight - itemHeight) / 2;
        LayoutUtils.layout(playButton, x, y);

        x += LayoutUtils.getSpacing() * 2 + itemSize;
        LayoutUtils.layout(chatButton, x, y);
        x += LayoutUtils.getSpacing() * 2 + itemSize;
        LayoutUtils.layout(beingChattedButton, x, y);
        // The step adds twice the margin plus itemSize. Traced through, x = x2 + (panelWidth -
        // 3*itemSize - 4s) + itemSize = first x + panelWidth. The second group therefore mirrors
        // the first exactly one page to the right.
        x += panelWidth - itemSize * 3 - LayoutUtils.getSpacing() * 4 + itemSize;
        LayoutUtils.layout(battleButton, x, y);
        x += LayoutUtils.getSpacing() * 2 + itemSize;
        LayoutUtils.layout(honorButton, x, y);
        x += LayoutUtils.getSpacing() * 2 + itemSize;
        LayoutUtils.layout(backButton, x, y);

        // Centred in the menu's own measured size, which lies on the first page (scrollX 0).
        LayoutUtils.layout(matchingPanel, (getMeasuredWidth() - matchingPanel.getMeasuredWidth()) / 2, (getMeasuredHeight() - matchingPanel.getMeasuredHeight()) / 2);
    }

    /**
     * One button: a 52dp square plain View whose background is the icon drawable, above a centred
     * white 12sp label 3dp below it.
     */
    class MenuItem extends LinearLayout {
        private View iconView;
        private TextView labelView;

        public MenuItem(@NonNull Context context, int res, String label) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);

            this.iconView = new View(context);
            this.iconView.setBackgroundResource(res);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutUtils.dp(52), LayoutUtils.dp(52));
            layoutParams.topMargin = 0;
            this.addView(iconView, layoutParams);


            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = LayoutUtils.dp(3);
            this.labelView = new TextView(context);
            this.labelView.setText(label);
            this.labelView.setTextSize(12);
            this.labelView.setGravity(Gravity.CENTER);
            this.labelView.setTextColor(0xFFFFFFFF);
            this.addView(this.labelView, layoutParams);
        }

        public void setLabel(String label) {
            this.labelView.setText(label);
        }

        /**
         * Swaps the drawable used as the icon view's background; updateState uses this for the
         * third button.
         */
        public void setIcon(int res) {
            this.iconView.setBackgroundResource(res);
        }
    }

    class MatchingPanel extends LinearLayout {
        private TextView statusText;
        private TextView cancelButton;

        public MatchingPanel(@NonNull Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER);

            statusText = new TextView(context);
            statusText.setText("正在匹配 请稍后...");
            statusText.setTextColor(0xffffffff);
            statusText.setTextSize(18.0F);
            statusText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = LayoutUtils.dp(16);
            this.addView(statusText, layoutParams);

            layoutParams = new LinearLayout.LayoutParams(LayoutUtils.dp(80), LayoutUtils.dp(30));
            layoutParams.topMargin = LayoutUtils.dp(24);
            cancelButton = new TextView(context);
            cancelButton.setText("停止匹配");
            cancelButton.setTextSize(14.0F);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(0xFFFFFFFF);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels through the enclosing FloatingMenu's controller, which is reachable
                    // because MatchingPanel is a non-static inner class.
                    controller.cancelMatch();
                }
            });
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadius(LayoutUtils.dp(16));
            backgroundDrawable.setColor(0xB3000000);
            cancelButton.setBackground(backgroundDrawable);
            this.addView(cancelButton, layoutParams);
        }
    }
}
