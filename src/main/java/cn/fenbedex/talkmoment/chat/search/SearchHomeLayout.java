/*
 * Builds the search home screen. An input bar sits on top, with a scroll view below holding a
 * recently viewed area and three result sections: fans groups, users, and posts shown as cards. A
 * loading footer is overlaid from the top. Each edit restarts a 500 ms debounce, and when it fires
 * performSearch clears the three loaded flags, asks each section to search the bar's current text
 * and starts the footer loading. Each section's data source calls onDataLoaded, which sets its
 * flag and may stop the footer. Attaching triggers an empty search, and detaching cancels a
 * pending search and releases the section items.
 */
package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendCardFactory;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.chat.search.detail.HotGroupsView;
import cn.fenbedex.talkmoment.chat.search.detail.HotPostsView;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.group.GroupStreamCombinationModel;
import cn.fenbedex.talkmoment.group.PostStreamListener;
import cn.fenbedex.talkmoment.group.StreamEventListener;
import cn.fenbedex.talkmoment.group.WaGroupStreamCombinationCard;
import cn.fenbedex.talkmoment.home.user.SearchGroupService;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.WaSelfFansGroupViewItem;
import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.UiTask;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.LayoutUtils;
import unnamed.PostModel;
import unnamed.SearchFooterView;

public class SearchHomeLayout extends FrameLayout {
    private ScrollView scrollView;
    private SearchInputBar searchBar;
    private WaRecentViewedArea recentViewedArea;
    private SearchResultView<FansGroupModel> tagList;
    private SearchResultView<WaUserInfoModel> userList;
    private SearchResultView<GroupStreamCombinationModel> groupList;
    /**
     * One reused debounce task; because the same instance is removed before being reposted, at
     * most one search is pending at a time.
     */
    private Runnable searchRunnable;
    private SearchFooterView footerView;

    /**
     * Each is set false at the start of a search and true by its section's onDataLoaded.
     */
    private boolean usersLoaded;
    private boolean tagsLoaded;
    private boolean groupsLoaded;

    public SearchHomeLayout(@NonNull Context context) {
        super(context);

        setBackgroundColor(LayoutUtils.getColor(R.color.global_background));
        // Reads the bar's text when it runs, not the text that scheduled it, so the latest input
        // is what gets searched.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                performSearch(searchBar.getText());
            }
        };
        searchBar = new SearchInputBar(context);
        searchBar.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, restarts the debounce.
                scheduleSearch(s.toString());
            }
        });
        addView(searchBar);

        scrollView = new ScrollView(context);
        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // here does not hide the keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    AppManager.getInstance().hideKeyboard();
                }
            });
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // One params object is shared by the inner layout and every section: full width, height
        // wrapping content.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(layout, params);

        recentViewedArea = new WaRecentViewedArea(context);
        layout.addView(recentViewedArea, params);

        // Tag section: hot groups when there is no keyword, group search results otherwise.
        tagList = new SearchResultView<>(context, 0, new SearchDataSource<FansGroupModel>() {
            @Override
            public void loadHistory(final ResultCallback2<ArrayList<FansGroupModel>> callback) {
                FansGroupManager.loadHotGroups(callback, 4, "");
            }

            @Override
            public void search(String text, final ResultCallback2<ArrayList<FansGroupModel>> callback) {
                FansGroupManager.searchGroups(text, callback, true);
            }

            @Override
            public View getItemView(FansGroupModel model) {
                WaSelfFansGroupViewItem view = new WaSelfFansGroupViewItem(getContext());
                view.setShowDivider(false);
                view.setHasOverView(false);
                view.setModel(model);
                return view;
            }

            @Override
            public View getTipView(String text) {
                return new WaGroupSearchEmptyView(getContext(), text);
            }

            // An empty keyword opens the full hot-group page; otherwise an invite dialog
            // pre-filled with the keyword opens.
            @Override
            public void onMoreClick(String keyWord) {
                if(AppState.isEmpty(keyWord)){
                    AppManager.getInstance().openView(new HotGroupsView(getContext()));
                } else {
                    FansGroupInviteDialog dialog = new FansGroupInviteDialog(context, 0, null);
                    dialog.setKeyword(keyWord);
                    AppManager.getInstance().openView(dialog);
                }
            }

            @Override
            public void onDataLoaded() {
                // Marks this section done and lets updateFooter decide whether the overlay can go.
                tagsLoaded = true;
                updateFooter();
            }
        });
        layout.addView(tagList, params);

        userList = new SearchResultView<>(context, 1, new SearchDataSource<WaUserInfoModel>() {
            @Override
            public void loadHistory(final ResultCallback2<ArrayList<WaUserInfoModel>> callback) {
                // Non-search content for users is the same user search run with an empty query.
                SearchApi.searchUsers("", 3, new ResultCallback2<ArrayList<WaUserInfoModel>>() {
                    @Override
                    public void onResult(ArrayList<WaUserInfoModel> userInfoModels) {
                        callback.onResult(userInfoModels);
                    }
                });
            }

            @Override
            public void search(String text, final ResultCallback2<ArrayList<WaUserInfoModel>> callback) {
                SearchApi.searchUsers(text, 3, new ResultCallback2<ArrayList<WaUserInfoModel>>() {
                    @Override
                    public void onResult(ArrayList<WaUserInfoModel> userInfoModels) {
                        callback.onResult(userInfoModels);
                    }
                });
            }

            @Override
            public View getItemView(WaUserInfoModel model) {
                WaUserItemView itemView = new WaUserItemView(context);
                itemView.setUserInfoModel(model);
                return itemView;
            }

            @Override
            public View getTipView(String text) {
                // Unlike the tag section, no tip view is supplied for users.
                return null;
            }

            @Override
            public void onMoreClick(String text) {
                if (AppState.isEmpty(text)) {
                    // The boolean passed to UserSearchPage is true only for an empty query; a
                    // non-empty query is also prefilled into the page.
                    UserSearchPage page = new UserSearchPage(context, true);
                    AppManager.getInstance().openView(page);
                } else {
                    UserSearchPage page = new UserSearchPage(context, false);
                    page.setText(text);
                    AppManager.getInstance().openView(page);
                }
            }

            @Override
            public void onDataLoaded() {
                usersLoaded = true;
                updateFooter();
            }
        });
        layout.addView(userList, params);


        // Shared handler for actions raised by post cards in the group section.
        StreamEventListener streamListener = new PostStreamListener();

        // Post section: popular posts when idle, SearchGroupService results when searching; both
        // paths turn PostModel lists into card models through RecommendCardFactory.
        groupList = new SearchResultView<>(context, 2, new SearchDataSource<GroupStreamCombinationModel>() {
            @Override
            public void loadHistory(final ResultCallback2<ArrayList<GroupStreamCombinationModel>> callback) {
                SearchApi.loadPopSessions(0, 10, new ResultCallback2<ArrayList<PostModel>>() {
                    @Override
                    public void onResult(ArrayList<PostModel> postModels) {
                        // A null post list is passed on as null rather than built into cards.
                        if(postModels == null) {
                            callback.onResult(null);
                            return;
                        }

                        callback.onResult(RecommendCardFactory.buildCards(postModels));
                    }
                });
            }

            @Override
            public void search(String text, final ResultCallback2<ArrayList<GroupStreamCombinationModel>> callback) {
                SearchGroupService.getInstance().search(text, 0, new SearchGroupService.GroupSearchCallback() {
                    @Override
                    public void onSearchResult(final ArrayList<PostModel> posts, long topId) {
                        // Search results are handed back through AppManager.post, while the error
                        // path below calls back directly.
                        AppManager.getInstance().post(new UiTask() {
                            @Override
                            public void execute() {
                                callback.onResult(RecommendCardFactory.buildCards(posts));
                            }
                        });
                    }

                    @Override
                    public void onSearchError(String s) {
                        // A search error is reported as a null list and its message is dropped.
                        callback.onResult(null);
                    }
                }, null);
            }

            @Override
            public View getItemView(GroupStreamCombinationModel model) {
                WaGroupStreamCombinationCard card = new WaGroupStreamCombinationCard(getContext());
                // Every card shares the one streamListener created above.
                card.setStreamListBridge(streamListener);
                card.setModel(model);
                return card;

            }

            @Override
            public View getTipView(String text) {
                return null;
            }

            @Override
            public void onMoreClick(String keyWord) {
                if(AppState.isEmpty(keyWord)) {
                    HotPostsView view = new HotPostsView(getContext());
                    AppManager.getInstance().openView(view);
                } else {
                    FansGroupInviteDialog dialog = new FansGroupInviteDialog(context, 0, null);
                    dialog.setKeyword(keyWord);
                    AppManager.getInstance().openView(dialog);
                }
            }

            @Override
            public void onDataLoaded() {
                groupsLoaded = true;
                updateFooter();
            }


        });
        layout.addView(groupList, params);
        addView(scrollView);

        // Added last, so it draws above the scroll view; onMeasure and onLayout give it the full
        // size at the origin, covering the bar as well.
        footerView = new SearchFooterView(context);
        addView(footerView);
    }

    // The loading overlay goes away once the tag and user sections are loaded.
    private void updateFooter() {
        // Both flags must be true, so whichever of the two sections finishes first leaves the
        // overlay running until the other reports.
        if(tagsLoaded && usersLoaded) {
            AppManager.getInstance().post(new UiTask() {
                @Override
                public void execute() {
                    SearchHomeLayout.this.footerView.stopLoading(false);
                }
            });
        }
    }

    /**
     * The argument is not read; the search uses whatever the bar holds when the delay ends.
     * Example: three letters typed 200 ms apart cancel the first two posts and run a single search
     * for all three letters 500 ms after the last.
     */
    public void scheduleSearch(String text) {
        removeCallbacks(searchRunnable);
        postDelayed(searchRunnable, 500);
    }

    private void performSearch(String text) {
        // Flags are cleared before the sections are asked to search, so their onDataLoaded calls
        // count toward this round.
        usersLoaded = false;
        tagsLoaded = false;
        groupsLoaded = false;
        tagList.search(text);
        userList.search(text);
        groupList.search(text);
        footerView.startLoading();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The empty-query load goes through the debounce, so it starts 500 ms after attaching.
        scheduleSearch("");
        searchBar.focusInput();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels a pending debounced search so it does not run after the view is detached, then
        // releases each section's items.
        removeCallbacks(searchRunnable);
        tagList.releaseItems();
        userList.releaseItems();
        groupList.releaseItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The bar gets the parent's width spec and an unspecified height spec (0), so it decides
        // its own height.
        searchBar.measure(widthMeasureSpec, 0);

        // The scroll view fills the height left under the bar; for example, 1920 px tall with a
        // 210 px bar leaves 1710 px.
        LayoutUtils.measureExactly(scrollView, width, height - searchBar.getMeasuredHeight());
        LayoutUtils.measureExactly(footerView, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layoutAt(searchBar, 0, 0);
        LayoutUtils.layoutAt(footerView, 0, 0);
        int posY = searchBar.getMeasuredHeight();
        LayoutUtils.layoutAt(scrollView, 0, posY);
    }
}
