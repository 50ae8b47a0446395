/*
 * Builds, in the constructor, one tab and one hidden badge per title plus a single indicator view;
 * tabs, badges and titles share indices. select stores the index, recolours the tabs through
 * showSelected and requests a layout so that onLayout moves the indicator under the new tab, then
 * tells the listener. applyThemeColors derives the text colours from a background colour and
 * reapplies them. Measuring gives each tab an equal share of the width and the bar 44dp of height,
 * or no height when there are no tabs.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.utils.WaColorUtil;
import unnamed.LayoutUtils;

/**
 * A row of tabs of equal width under a page's header. The chosen tab is bold, with a bar under
 * it; a tab may carry an unread count. With no titles the bar takes no room.
 */
public class TitleTabBar extends ViewGroup {

    public interface Listener {
        void onTabSelected(int index);
    }

    /**
     * The caller's list is kept as the same object and handed back by getTitleList; tabs exist
     * only for the titles present at construction, while onLayout reads text widths from this
     * list.
     */
    private final ArrayList<String> titles;
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();
    private final View indicator;
    private final Listener listener;
    /**
     * Starts at 0, so the first tab is shown as chosen until select is called.
     */
    private int selected;
    private int textColor = 0xFF424242;
    private int dimTextColor = 0xFFA6A6A6;

    public TitleTabBar(Context context, ArrayList<String> titles, Listener listener) {
        super(context);
        this.titles = titles;
        this.listener = listener;
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(titles.get(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabs.add(tab);
            addView(tab);

            TextView badge = new TextView(context);
            badge.setTextSize(10);
            badge.setTextColor(Color.WHITE);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(0xFFFF4F4F);
            dot.setCornerRadius(LayoutUtils.dp(8));
            badge.setBackground(dot);
            badge.setVisibility(GONE);
            badges.add(badge);
            addView(badge);
        }
        indicator = new View(context);
        indicator.setBackgroundColor(0xFF54C1FF);
        addView(indicator);
        // Besides hiding the bar, an empty title list makes onMeasure report 0 height and onLayout
        // return at once.
        if (titles.isEmpty()) {
            setVisibility(GONE);
        }
        // Applies the chosen and dimmed colours and bold text once, so the first tab is styled
        // before any select.
        showSelected();
    }

    public ArrayList<String> getTitleList() {
        return titles;
    }

    /** Chooses the tab and tells the listener. */
    public void select(int index) {
        selected = index;
        showSelected();
        // The indicator's position depends on selected and is set only in onLayout, so a new
        // layout pass is needed to move it.
        requestLayout();
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    public void setUnreadCount(int index, int count) {
        TextView badge = badges.get(index);
        // Counts above 99 show "99+": 5 shows "5" and 150 shows "99+". A zero or negative count
        // hides the badge.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
        // A new text changes the badge's measured width, and that width decides its pill size.
        requestLayout();
    }

    public void clearUnread(int index) {
        // Only hides the badge; the next positive setUnreadCount shows it again with new text.
        badges.get(index).setVisibility(GONE);
    }

    public void applyThemeColors(int bgColor, int accentColor) {
        setBackgroundColor(bgColor);
        // Both text colours follow the new background. The tabs change colour only when
        // showSelected runs below.
        textColor = WaColorUtil.getPrimaryTextColor(bgColor);
        dimTextColor = WaColorUtil.getSecondaryTextColor(bgColor);
        indicator.setBackgroundColor(accentColor);
        showSelected();
    }

    private void showSelected() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selected ? textColor : dimTextColor);
            tabs.get(i).getPaint().setFakeBoldText(i == selected);
            // Fake bold is set on the Paint directly, which does not redraw the view by itself, so
            // each tab is invalidated.
            tabs.get(i).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (tabs.isEmpty()) {
            setMeasuredDimension(width, 0);
            return;
        }
        int height = LayoutUtils.dp(44);
        for (int i = 0; i < tabs.size(); i++) {
            // Tabs share the width by integer division: 1080 / 4 gives 270 each, and with 1081 the
            // leftover pixel stays empty at the right edge.
            LayoutUtils.measureExactly(tabs.get(i), width / tabs.size(), height);
            // The badge is first measured with an unlimited width to learn its text width.
            badges.get(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutUtils.dp(16), MeasureSpec.EXACTLY));
            // The badge gets 8dp of padding around its text and is never narrower than 16dp, so
            // one digit gives a round dot and "99+" gives a wider pill.
            int badgeWidth = Math.max(badges.get(i).getMeasuredWidth() + LayoutUtils.dp(8), LayoutUtils.dp(16));
            LayoutUtils.measureExactly(badges.get(i), badgeWidth, LayoutUtils.dp(16));
        }
        LayoutUtils.measureExactly(indicator, LayoutUtils.dp(20), LayoutUtils.dp(3));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (tabs.isEmpty()) {
            return;
        }
        int tabWidth = getMeasuredWidth() / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            LayoutUtils.layoutAt(tab, i * tabWidth, 0);
            // The badge sits just right of the title's text, near the top.
            int textRight = tab.getLeft() + (tabWidth + (int) tab.getPaint().measureText(titles.get(i))) / 2;
            // With a tab at 0 that is 270 wide and a title 90 wide, textRight is (270 + 90) / 2 =
            // 180, so the badge starts 2dp past 180, 4dp from the top.
            LayoutUtils.layoutAt(badges.get(i), textRight + LayoutUtils.dp(2), LayoutUtils.dp(4));
        }
        // The indicator is centred under the chosen tab, 2dp above the bottom: with tab 1, a width
        // of 270 and a 60-pixel indicator, x is 270 + 105 = 375.
        LayoutUtils.layoutAt(indicator, selected * tabWidth + (tabWidth - indicator.getMeasuredWidth()) / 2,
                getMeasuredHeight() - indicator.getMeasuredHeight() - LayoutUtils.dp(2));
    }
}
