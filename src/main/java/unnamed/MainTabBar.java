/*
 * Lays five equal tabs along a fixed 50dp bar; a tap on one goes through selectTab, which colours
 * the selected label and tells the listener. currentIndex starts at 0, so the first tab is
 * highlighted before any tap. Index 2 reaches the listener but keeps the current selection and
 * colours.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The home screen's bar of five tabs. Tab 2, in the middle, is the publish slot: it has no label
 * of its own (HomeLayout's publish button sits over it) and selecting it does not move the
 * selection. The bar picks its own height.
 */
public class MainTabBar extends ViewGroup {

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    private static final String[] LABELS = {"首页", "圈子", "", "消息", "我的"};
    private static final int NORMAL_COLOR = 0xff999999;
    private static final int SELECTED_COLOR = 0xff117bfd;

    /**
     * Indexed as LABELS, so tabs[i] shows LABELS[i] and i is what selectTab receives for it.
     */
    private final TextView[] tabs = new TextView[LABELS.length];
    private int currentIndex;
    private TabSelectListener selectListener;

    public MainTabBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            TextView tab = new TextView(context);
            tab.setText(LABELS[i]);
            tab.setTextSize(12);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(index);
                }
            });
            tabs[i] = tab;
            addView(tab);
        }
        updateColors();
    }

    public void setSelectListener(TabSelectListener listener) {
        selectListener = listener;
    }

    public View getHomeBtn() {
        return tabs[0];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void selectTab(int index) {
        // Index 2 is the publish slot: only the listener hears of it.
        if (index != 2) {
            currentIndex = index;
            updateColors();
        }
        if (selectListener != null) {
            selectListener.onTabSelected(index);
        }
    }

    private void updateColors() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == currentIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed whatever the parent asks.
        int height = LayoutUtils.dp(50);
        // Integer share: 1080px gives 216px a tab; 1082px also gives 216px, leaving 2px unused at
        // the right.
        int tabWidth = width / tabs.length;
        for (TextView tab : tabs) {
            // An exact spec on both sides, since both sizes are above 0.
            LayoutUtils.measureExactly(tab, tabWidth, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tabs are placed left to right, each starting where the last one ended.
        int left = 0;
        for (TextView tab : tabs) {
            LayoutUtils.layoutAt(tab, left, 0);
            left += tab.getMeasuredWidth();
        }
    }
}
