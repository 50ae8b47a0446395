/*
 * Builds a full-screen search page: a search bar on top and, under it, either a results panel (hot
 * topics, recent searches and two fixed banners in a recycler header) or a suggestion panel, which
 * share the same space and are switched by visibility. Focusing or tapping the input shows the
 * suggestion panel; the bar's right-hand button either returns to the results panel or clears the
 * text and leaves the page. Every keystroke asks the suggestion panel to search, and each way of
 * choosing a result stores the current query in a JSON-array preference. The results panel's
 * history rows are rebuilt from that same preference.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.PrefType;
import unnamed.LayoutUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCard;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.chat.list.combination.CombinationCard;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.topic.HotTopicManager;
import cn.fenbedex.talkmoment.topic.WaHotTopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DialogCallbacks;
import unnamed.Analytics;
import unnamed.CardParams;
import unnamed.DimensionHelper;
import unnamed.KeyboardUtils;
import unnamed.Preference;

/**
 * Lays out three children: the search bar at the top, then the results panel and the suggestion
 * panel at the same position and size, with only one of the two visible at a time.
 */
public class WaChatSearchView extends ViewGroup {
    private SearchBar searchBar;
    private ContentView resultsView;
    private SearchSuggestView suggestionView;
    /**
     * Horizontal inset (12dp) used for titles and topic rows in the inner views.
     */
    private int sidePadding;
    /**
     * Vertical spacing (16dp) above section titles and between the two banners.
     */
    private int sectionSpacing;
    private int smallPadding;
    /**
     * Height of one topic row (38dp); the section title also takes one row before the first item.
     */
    private int rowHeight;
    /**
     * Gap (8dp) that the header view places after the hot list and after a non-empty history
     * section.
     */
    private int sectionGap;
    /**
     * Extra space (8dp) below a list of rows, also the fixed height of the recycler footer.
     */
    private int bottomPadding;
    /**
     * Stores recent queries as a JSON array string, newest first; an empty string means no
     * history.
     */
    private final Preference historyPref = new Preference(PrefType.STRING, "chat_search_history", "");

    public WaChatSearchView(Context context) {
        super(context);

        this.sidePadding = DimensionHelper.dip2px(context, 12);
        this.sectionSpacing = DimensionHelper.dip2px(context, 16);
        this.smallPadding = DimensionHelper.dip2px(context, 5);
        this.rowHeight = DimensionHelper.dip2px(context, 38);
        this.sectionGap = DimensionHelper.dip2px(context, 8);
        this.bottomPadding = DimensionHelper.dip2px(context, 8);

        setBackgroundColor(0xFFF1F3F5);

        this.searchBar = new SearchBar(context);
        this.addView(this.searchBar);

        this.resultsView = new ContentView(context);
        this.addView(this.resultsView);

        // The suggestion panel starts hidden and receives the bar's EditText, so it can read the
        // typed text when search() is called.
        this.suggestionView = new SearchSuggestView(context);
        this.suggestionView.setVisibility(GONE);
        this.suggestionView.setInputView(this.searchBar.input);
        // Each suggestion callback stores the current query; the click callbacks also log an event
        // and hide the keyboard before opening a page.
        this.suggestionView.setmListener(new SearchSuggestView.SearchSuggestListener() {
            @Override
            public void onSearch() {
                saveSearchHistory();
            }

            @Override
            public void onUserClick(int id) {
                Analytics.getInstance().onEvent(getContext(), "search_user", "" + id);
                AppManager.getInstance().hideKeyboard();
                saveSearchHistory();
                FansGroupManager.getInstance().openUserPage(context, id);
            }

            @Override
            public void onTopicClick(String name) {
                Analytics.getInstance().onEvent(getContext(), "search_topic", "" + name);
                AppManager.getInstance().hideKeyboard();
                saveSearchHistory();
                // The topic name is used for both arguments of the tip model, which the
                // combination card page is built from.
                WaTopicTipModel tipModel = new WaTopicTipModel(name, name);
                CombinationCard combinationCard = new CombinationCard(getContext(), tipModel);
                AppManager.getInstance().pushPage(combinationCard, new DialogCallbacks.PageListenerAdapter());
            }

            @Override
            public void onDismiss() {
                AppManager.getInstance().hideKeyboard();
                saveSearchHistory();
            }
        });
        this.addView(this.suggestionView);
    }

    /**
     * Puts the current query first, then appends the stored entries, skipping empty strings and
     * any already in the list, and writes the result back. For example, stored ["a","b"] with
     * query "b" becomes ["b","a"]; an empty query just rewrites the stored list without
     * duplicates. A parse failure leaves the preference unchanged.
     */
    private void saveSearchHistory() {
        String query = this.searchBar.getQuery();
        try {
            ArrayList<String> array = new ArrayList<>();
            if (null != query && query.length() > 0) {
                array.add(query);
            }
            // Stored history is only parsed when the preference holds text, so the default empty
            // value never reaches the JSONArray parser.
            if (historyPref.getValue().length() > 0) {
                JSONArray jsonArray = new JSONArray(historyPref.getValue());
                for (int i = 0; i < jsonArray.length(); i++) {
                    String historyItem = jsonArray.get(i).toString();
                    if (!array.contains(historyItem) && null != historyItem && historyItem.length() > 0) {
                        array.add(historyItem);
                    }
                }
            }
            historyPref.setValue(new JSONArray(array).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point used to open the page in search mode; the page number is passed on to the
     * suggestion panel.
     */
    public void startSearch(int page) {
        this.searchBar.startSearch(page);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar decides its own height, and whatever is left of the given height goes to both
        // the results and the suggestion panel.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        DimensionHelper.measureExactly(this.searchBar, w, 0);
        int restHeight = h - this.searchBar.getMeasuredHeight();
        DimensionHelper.measureExactly(this.resultsView, w, restHeight);
        DimensionHelper.measureExactly(this.suggestionView, w, restHeight);
        this.setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        DimensionHelper.layoutAt(this.searchBar, 0, top);
        top += this.searchBar.getMeasuredHeight();

        DimensionHelper.layoutAt(this.resultsView, 0, top);
        // Both panels sit directly below the bar at the same spot, so showing one means hiding the
        // other.
        DimensionHelper.layoutAt(this.suggestionView, 0, top);
    }

    /**
     * Top bar holding the rounded text input, a search icon drawn over the input's left side, and
     * a right-hand text button.
     */
    class SearchBar extends ViewGroup {
        private EditText input;
        private ImageView icon;
        private TextView clearButton;
        private int iconPaddingLeft;
        private int iconPaddingTop;
        private int inputPaddingLeft;
        /**
         * The bar is made taller by the status bar height so its input sits below the status bar.
         */
        private int statusBarHeight;
        private int clearWidth;
        private int barHeight;
        private int barMargin;

        public SearchBar(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            this.iconPaddingLeft = DimensionHelper.dip2px(context, 14);
            this.iconPaddingTop = DimensionHelper.dip2px(context, 10);
            // Left text padding (34dp) leaves room for the icon, which is laid out at the input's
            // own left edge.
            this.inputPaddingLeft = DimensionHelper.dip2px(context, 34);
            this.statusBarHeight = DimensionHelper.getStatusBarHeight(this.getContext());
            this.clearWidth = DimensionHelper.dip2px(context, 52);
            this.barHeight = DimensionHelper.dip2px(context, 32);
            this.barMargin = DimensionHelper.dip2px(context, 8);

            this.input = new EditText(context);
            this.input.setTextSize(14);
            this.input.setHint("");
            this.input.setHintTextColor(0xffa6a6a6);
            this.input.setPadding(this.inputPaddingLeft, 0, 0, 0);
            this.input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            this.input.setSingleLine();
            // Tapping or focusing the input switches to the suggestion panel, but only if it is
            // hidden, so repeated taps do nothing more.
            this.input.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suggestionView.getVisibility() == GONE) {
                        resultsView.setVisibility(GONE);
                        suggestionView.setVisibility(VISIBLE);
                    }
                }
            });
            this.input.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (suggestionView.getVisibility() == GONE) {
                        resultsView.setVisibility(GONE);
                        suggestionView.setVisibility(VISIBLE);
                    }
                }
            });
            // Handles both the keyboard's search action and a hardware Enter key; returning true
            // marks the event as consumed.
            this.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        suggestionView.search();
                        AppManager.getInstance().hideKeyboard();

                        return true;
                    }
                    return false;
                }
            });
            this.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    suggestionView.search();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            this.addView(this.input);

            GradientDrawable input_bg = new GradientDrawable();
            input_bg.setColor(0xFFF1F3F5);
            input_bg.setCornerRadius(this.barHeight / 2);
            this.input.setBackground(input_bg);

            this.icon = new ImageView(context);
            this.icon.setImageResource(R.drawable.search_input_icon);
            this.icon.setPadding(this.iconPaddingLeft, this.iconPaddingTop, 0, this.iconPaddingTop);
            this.addView(this.icon);

            this.clearButton = new TextView(context);
            this.clearButton.setText("");
            this.clearButton.setTextColor(0xffa9a9a9);
            this.clearButton.setTextSize(16);
            this.clearButton.setGravity(Gravity.CENTER);
            // The button has two roles: while suggestions are showing it returns to the results
            // panel and reloads the history rows, so a query just stored appears; otherwise it
            // empties the input, hides the keyboard and leaves the page.
            this.clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suggestionView.getVisibility() == VISIBLE) {
                        resultsView.setVisibility(VISIBLE);
                        suggestionView.setVisibility(GONE);
                        resultsView.header.loadHistory();

                        AppManager.getInstance().hideKeyboard();
                    } else {
                        input.setText("");
                        AppManager.getInstance().hideKeyboard();
                        AppManager.getInstance().goBack();
                    }
                }
            });
            this.addView(this.clearButton);
        }

        /**
         * Focusing the input also fires the focus listener, which brings up the suggestion panel;
         * the keyboard is then shown after an 800 ms delay posted through the app manager.
         */
        public void startSearch(int page) {
            input.requestFocus();
            suggestionView.setPage(page);
            AppManager.getInstance().postDelayed(new UiTask() {
                @Override
                public void execute() {
                    KeyboardUtils.showSoftInput(input);
                }
            }, 800L);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The input takes the full width minus the button width and one margin, at the fixed
            // bar height of 32dp; the icon is measured unconstrained.
            DimensionHelper.measureExactly(this.input, w - this.clearWidth - this.barMargin, this.barHeight);
            this.icon.measure(0, 0);
            DimensionHelper.measureExactly(this.clearButton, this.clearWidth, this.barHeight);
            // Height is the input height plus the status bar plus a margin above and below, so the
            // spec's height is ignored.
            int h = this.input.getMeasuredHeight() + statusBarHeight + this.barMargin * 2;
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = this.barMargin;
            // Places the 32dp row one margin above the bottom edge, which works out to status bar
            // height plus one margin from the top.
            int top = this.getMeasuredHeight() - this.barHeight - this.barMargin;
            DimensionHelper.layoutAt(input, left, top);
            DimensionHelper.layoutAt(this.icon, left, top);
            // The button starts where the input ends, so it fills the width the input left free.
            DimensionHelper.layoutAt(this.clearButton, input.getRight(), top);
        }

        public String getQuery() {
            return input.getText().toString();
        }
    }

    /**
     * Stacks two topic banners with a fixed topic id each; its height is the spacing, the top
     * banner, the spacing and the bottom banner.
     */
    class BannerGroup extends ViewGroup {
        private BannerView topBanner;
        private BannerView bottomBanner;

        public BannerGroup(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);

            this.topBanner = new BannerView(this.getContext());
            this.topBanner.setImage(R.drawable.search_banner_topic);
            this.topBanner.setTopicId(70004998);
            this.topBanner.setTitle("");
            this.addView(this.topBanner);

            this.bottomBanner = new BannerView(this.getContext());
            this.bottomBanner.setTopicId(69898128);
            this.bottomBanner.setTitle("");
            this.addView(this.bottomBanner);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // With 192dp banners and 16dp spacing this gives 16 + 192 + 16 + 192 = 416dp; the
            // layout starts at 0, so the extra 16dp ends up below the bottom banner.
            int h = sectionSpacing;
            this.topBanner.measure(widthMeasureSpec, 0);
            h = h + this.topBanner.getMeasuredHeight() + sectionSpacing;
            this.bottomBanner.measure(widthMeasureSpec, 0);
            h += this.bottomBanner.getMeasuredHeight();
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;
            DimensionHelper.layoutAt(this.topBanner, 0, top);
            top += this.topBanner.getMeasuredHeight();
            top += sectionSpacing;

            DimensionHelper.layoutAt(this.bottomBanner, 0, top);
        }
    }

    /**
     * A clickable banner with an image above a single-line title that opens a recommendation page
     * for its topic id.
     */
    class BannerView extends ViewGroup {
        private int topicId;
        private ImageView image;
        private TextView title;

        public BannerView(Context context) {
            super(context);
            this.setBackgroundColor(Color.WHITE);

            this.image = new ImageView(context);
            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.addView(this.image);

            this.title = new TextView(context);
            this.title.setGravity(Gravity.CENTER);
            this.title.setTextSize(16);
            this.title.setTextColor(0xFF333333);
            this.title.setSingleLine();
            this.title.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(this.title);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics label is the banner's title text; the topic id becomes the
                    // card id as a decimal string, with the "user_ops_lego" type.
                    Analytics.getInstance().onEvent(getContext(), "operation_room", title.getText().toString());
                    CardParams params = new CardParams();
                    params.cardId = "" + topicId;
                    params.legoType = "user_ops_lego";
                    RecommendCard recommend = new RecommendCard(getContext());
                    recommend.setParams(params, false);
                    AppManager.getInstance().pushPage(recommend, new DialogCallbacks.PageListenerAdapter());
                }
            });
        }

        public void setTitle(String string) {
            title.setText(string);
        }

        public void setImage(int resId) {
            image.setImageResource(resId);
        }

        public void setTopicId(int id) {
            topicId = id;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Fixed 192dp height, split as a 150dp image and a 42dp title beneath it.
            int h = DimensionHelper.dip2px(this.getContext(), 192);
            LayoutUtils.measureExactly(this.image, w, DimensionHelper.dip2px(this.getContext(), 150));
            LayoutUtils.measureExactly(this.title, w, DimensionHelper.dip2px(this.getContext(), 42));
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layoutAt(this.image, 0, 0);
            LayoutUtils.layoutAt(this.title, 0, this.image.getMeasuredHeight());
        }
    }

    /**
     * Recent-search section: child 0 is the title, child 1 the clear button, and every child from
     * index 2 on is a history row, laid out two per line.
     */
    class HistoryView extends ViewGroup {
        private TextView titleView;
        private TextView clearButton;
        private int padding;
        private int clearMargin;

        public HistoryView(Context context) {
            super(context);
            this.padding = DimensionHelper.dip2px(context, 10);
            this.clearMargin = DimensionHelper.dip2px(context, 7);
            // Starts hidden; setHistory makes it visible once at least one entry is added.
            this.setVisibility(GONE);
            this.setBackgroundColor(Color.WHITE);

            this.titleView = new TextView(context);
            this.titleView.setText("");
            this.titleView.setTextColor(0xffa6a6a6);
            this.titleView.setTextSize(12);
            this.addView(this.titleView);

            this.clearButton = new TextView(context);
            this.clearButton.setText("");
            this.clearButton.setTextColor(0xff424242);
            this.clearButton.setTextSize(13);
            // Clearing hides the section, empties the stored history and reloads, which leaves the
            // section without rows.
            this.clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().onEvent(getContext(), "search_history_clear");
                    setVisibility(GONE);
                    historyPref.setValue("");
                    resultsView.header.loadHistory();
                }
            });
            this.clearButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            addView(this.clearButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = rowHeight;

            this.titleView.measure(0, 0);
            this.clearButton.measure(0, 0);

            // With only the title and clear button present, the height is 0, which the header view
            // checks to skip this section and its gap.
            if (this.getChildCount() == 2) {
                this.setMeasuredDimension(w, 0);
                return;
            }

            for (int i = 2; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                DimensionHelper.measureExactly(child, w / 2, h);
            }
            // Rows are counted as (children - 1) / 2, which equals the number of entries rounded
            // up to pairs: 4 entries give 6 children and 2 rows, so the height is 38 + 2 * 38 + 8
            // = 122dp.
            h += ((this.getChildCount() - 1) / 2) * rowHeight + bottomPadding;
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = sidePadding;
            int top = sectionSpacing;
            DimensionHelper.layoutAt(this.titleView, left, top);

            // The clear button is aligned to the right edge, inset by its margin, and placed 10dp
            // from the top.
            left = this.getMeasuredWidth() - this.clearButton.getMeasuredWidth() - this.clearMargin;
            top = this.padding;
            DimensionHelper.layoutAt(this.clearButton, left, top);

            for (int i = 2; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                left = child.getMeasuredWidth();
                // Row and column come from the position after the two fixed children; for child 5,
                // row = 1 and col = 1, so it goes at x = w / 2, y = rowHeight + rowHeight.
                int row = (i - 2) / 2;
                int col = (i - 2) % 2;
                top = rowHeight + row * child.getMeasuredHeight();
                DimensionHelper.layoutAt(child, col * left, top);
            }
        }

        /**
         * Removes every row after the two fixed children by removing index 2 repeatedly, then adds
         * up to four history rows of type 1, which hides the hot icon.
         */
        public void setHistory(ArrayList istories) {
            int childCount = this.getChildCount();
            for (int i = 2; i < childCount; i++) {
                this.removeViewAt(2);
            }

            for (int i = 0; i < istories.size() && i <= 3; i++) {
                this.setVisibility(VISIBLE);
                String string = (String) istories.get(i);
                WaHotTopicModel model = new WaHotTopicModel();
                model.mName = string;
                TopicTextView textView = new TopicTextView(this.getContext(), 1);
                textView.bind(model);
                this.addView(textView);
            }
        }
    }

    /**
     * Results panel: a recycler whose header holds the hot list, history and banners, with a
     * hidden spacer as its footer and topic rows as its items.
     */
    class ContentView extends ViewGroup {
        private HeaderView header;
        private SpacerView footer;
        private WaRecycleView<WaHotTopicModel> recycleView;
        private WaRecycleAdapter adapter;

        public ContentView(Context context) {
            super(context);

            this.header = new HeaderView(context);
            this.footer = new SpacerView(context);
            this.footer.setVisibility(GONE);
            // Every item type gets the same row view, so list items are all type-2 topic rows.
            this.recycleView = new WaRecycleView<WaHotTopicModel>(context) {
                @Override
                protected WaBaseRecycleItem<WaHotTopicModel> getItemView(ViewGroup parent, int itemType) {
                    return new ItemTextRecycleItem(context);
                }
            };
            this.recycleView.setHeaderView(this.header);
            this.recycleView.setFooterView(this.footer);
            this.addView(this.recycleView);
            this.adapter = this.recycleView.getAdapter();

            // The header builds its banner group hidden, and this call makes it visible right
            // away.
            showBanners();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            DimensionHelper.measureExactly(this.recycleView, w, h);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DimensionHelper.layoutAt(this.recycleView, 0, 0);
        }

        private void showBanners() {
            this.header.bannerGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * Recycler item wrapping one type-2 topic row, which is rebound whenever the item's model
     * changes.
     */
    class ItemTextRecycleItem extends WaBaseRecycleItem<WaHotTopicModel> {
        private TopicTextView textView;

        public ItemTextRecycleItem(@NonNull Context context) {
            super(context);
            this.setBackgroundColor(Color.WHITE);
            this.textView = new TopicTextView(this.getContext(), 2);
            this.addView(this.textView);
        }

        @Override
        protected void onModelChanged(WaHotTopicModel model) {
            this.textView.bind(model);
        }
    }

    /**
     * Empty white strip of fixed height bottomPadding, used as the recycler footer.
     */
    class SpacerView extends ViewGroup {
        public SpacerView(Context context) {
            super(context);
            this.setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), bottomPadding);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }

    /**
     * Recycler header stacking the hot list, the history section and the banner group; loading hot
     * topics and history starts as soon as it is built.
     */
    class HeaderView extends ViewGroup {
        private HotListView hotList;
        private HistoryView historyView;
        private BannerGroup bannerGroup;

        public HeaderView(Context context) {
            super(context);
            this.hotList = new HotListView(context);
            this.addView(this.hotList);
            this.historyView = new HistoryView(context);
            this.addView(this.historyView);
            this.bannerGroup = new BannerGroup(context);
            this.bannerGroup.setVisibility(GONE);
            this.addView(this.bannerGroup);

            this.loadHotTopics();
            this.loadHistory();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = 0;

            // Each section is measured at the full width and sets its own height.
            DimensionHelper.measureExactly(this.historyView, w, 0);
            DimensionHelper.measureExactly(this.hotList, w, 0);
            DimensionHelper.measureExactly(this.bannerGroup, w, 0);
            h += this.hotList.getMeasuredHeight() + sectionGap;
            // An empty history section measures 0 high, and then neither its height nor its
            // trailing gap is added; the layout below applies the same rule so positions match the
            // measured height.
            if (this.historyView.getMeasuredHeight() != 0) {
                h += this.historyView.getMeasuredHeight() + sectionGap;
            }

            h += this.bannerGroup.getMeasuredHeight();
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;

            DimensionHelper.layoutAt(this.hotList, 0, top);
            top += this.hotList.getMeasuredHeight();
            top += sectionGap;
            DimensionHelper.layoutAt(this.historyView, 0, top);

            if (this.historyView.getMeasuredHeight() != 0) {
                top += this.historyView.getMeasuredHeight();
                top += sectionGap;
            }
            DimensionHelper.layoutAt(this.bannerGroup, 0, top);
        }

        public void loadHotTopics() {
            // A null or empty result is ignored, so any hot topics already shown stay in place.
            HotTopicManager.getInstance().requestHotTopics(new HotTopicManager.HotTopicListener() {
                @Override
                public void onTopicsLoaded(ArrayList<WaHotTopicModel> models) {
                    if (models == null || models.isEmpty()) {
                        return;
                    }
                    hotList.setTopics(models);
                }
            });
        }

        /**
         * Parses the stored JSON history and hands the entries to the history section; if parsing
         * fails, whatever entries were read before the failure are still passed on.
         */
        public void loadHistory() {
            ArrayList<String> array = new ArrayList<>();
            try {
                if (null != historyPref.getValue() && historyPref.getValue().length() > 0) {
                    JSONArray jsonArray = new JSONArray(historyPref.getValue());
                    for (int i = 0; i < 4; i++) {
                        String historyItem = jsonArray.get(i).toString();
                        array.add(historyItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.historyView.setHistory(array);
        }
    }

    /**
     * Hot-topic section: child 0 is the title and the children after it are hot-topic rows in two
     * columns.
     */
    class HotListView extends ViewGroup {
        private TextView titleView;

        public HotListView(Context context) {
            super(context);
            this.setBackgroundColor(Color.WHITE);

            this.titleView = new TextView(context);
            this.titleView.setText("");
            this.titleView.setTextColor(0xffa6a6a6);
            this.titleView.setTextSize(12);
            this.addView(this.titleView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = rowHeight;

            this.titleView.measure(0, 0);

            for (int i = 1; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                DimensionHelper.measureExactly(child, w / 2, h);
            }

            // Children / 2 gives the row count because the title takes the extra child; six topics
            // give 7 children and 3 rows, so the height is 38 + 3 * 38 + 8 = 160dp.
            h += (this.getChildCount() / 2) * rowHeight + bottomPadding;
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = sidePadding;
            int top = sectionSpacing;
            DimensionHelper.layoutAt(this.titleView, left, top);

            for (int i = 1; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                left = child.getMeasuredWidth();
                // Positions are counted from child 1: the first topic goes at column 0 of row 0,
                // the second at x = w / 2 on the same row.
                int row = (i - 1) / 2;
                int col = (i - 1) % 2;
                top = rowHeight + row * child.getMeasuredHeight();
                DimensionHelper.layoutAt(child, col * left, top);
            }
        }

        /**
         * Drops all topic rows after the title, then adds at most six type-0 rows; each element
         * must be a WaHotTopicModel because of the cast.
         */
        public void setTopics(ArrayList iTopics) {
            int childCount = this.getChildCount();
            for (int i = 1; i < childCount; i++) {
                this.removeViewAt(1);
            }

            for (int i = 0; i < iTopics.size() && i <= 5; i++) {
                WaHotTopicModel model = (WaHotTopicModel) iTopics.get(i);
                TopicTextView textView = new TopicTextView(this.getContext(), 0);
                textView.bind(model);
                this.addView(textView);
            }
        }
    }

    /**
     * One topic row whose type picks its click behavior: 0 is a hot topic, 1 a history entry with
     * the hot icon hidden, and 2 a recycler list item.
     */
    class TopicTextView extends ViewGroup {
        private ImageView icon;
        private TextView label;
        private int textGap;
        private int rightPadding;
        private WaHotTopicModel topic;

        public TopicTextView(Context context, final int type) {
            super(context);
            this.textGap = DimensionHelper.dip2px(context, 4);
            this.rightPadding = DimensionHelper.dip2px(context, 10);

            this.icon = new ImageView(context);
            this.icon.setImageResource(R.drawable.search_hot_icon);
            if (type == 1) {
                this.icon.setVisibility(GONE);
            }
            this.addView(this.icon);

            this.label = new TextView(context);
            this.label.setGravity(Gravity.CENTER_VERTICAL);
            this.label.setTextColor(0xff808080);
            this.label.setTextSize(15);
            this.label.setSingleLine(true);
            this.label.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(this.label);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String labelString = label.getText().toString();
                    // A hot topic logs an event, stores whatever query is currently typed (not the
                    // topic name), and opens a recommendation page for the topic id with the
                    // "user_hot_lego" type.
                    if (type == 0) {
                        Analytics.getInstance().onEvent(getContext(), "search_hot", labelString);
                        saveSearchHistory();
                        CardParams params = new CardParams();
                        params.cardId = "" + topic.mId;
                        params.legoType = "user_hot_lego";
                        RecommendCard recommend = new RecommendCard(getContext());
                        recommend.setParams(params, true);
                        AppManager.getInstance().pushPage(recommend, new DialogCallbacks.PageListenerAdapter());
                    } else if (type == 1) {
                        Analytics.getInstance().onEvent(getContext(), "search_history", labelString);
                        // Putting the entry in the input fires the text watcher, which runs a
                        // suggestion search; the panels are then switched so the suggestions are
                        // visible.
                        searchBar.input.setText(labelString);
                        resultsView.setVisibility(GONE);
                        suggestionView.setVisibility(VISIBLE);
                    } else if (type == 2) {
                        Analytics.getInstance().onEvent(getContext(), "operation_room", topic.mName);
                        CardParams params = new CardParams();
                        params.cardId = "" + topic.mId;
                        params.legoType = "user_ops_lego";
                        RecommendCard recommend = new RecommendCard(getContext());
                        recommend.setParams(params, false);
                        AppManager.getInstance().pushPage(recommend, new DialogCallbacks.PageListenerAdapter());
                    }
                }
            });
        }

        /**
         * Must be called before the row is clicked, because the click handler reads the topic's id
         * and name.
         */
        public void bind(WaHotTopicModel iTopic) {
            this.topic = iTopic;
            label.setText(this.topic.mName);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = rowHeight;
            this.icon.measure(0, 0);
            // The label width always subtracts the icon width and gap, even for type 1 where the
            // icon is hidden and the label starts at sidePadding.
            int labelWidth = w - sidePadding - this.icon.getMeasuredWidth() - this.textGap - this.rightPadding;
            DimensionHelper.measureExactly(this.label, labelWidth, rowHeight);
            this.setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = sidePadding;
            // The icon is centered vertically in the 38dp row; the label only moves right past it
            // when the icon is visible.
            int top = (rowHeight - this.icon.getMeasuredHeight()) / 2;
            DimensionHelper.layoutAt(this.icon, left, top);
            if (this.icon.getVisibility() == VISIBLE) {
                left += this.icon.getMeasuredWidth();
                left += this.textGap;
            }
            DimensionHelper.layoutAt(this.label, left, 0);
        }
    }
}
