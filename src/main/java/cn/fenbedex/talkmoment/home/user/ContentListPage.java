/*
 * Lays out a title bar above a StateLayout that wraps a RowList, a WaRecycleView of JSON rows
 * drawn through bindRow. Paged mode starts with loadPages, which gives the PagedDataProvider a
 * loader that fetches one page over HTTP, and a listener that appends each loaded page and moves
 * the StateLayout and footer between loading, content, empty, error and no-more. The footer's
 * load-more request calls provider.loadMore. setModels instead replaces the adapter's rows in one
 * go and never touches the provider.
 */
package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.common.provider.PagedDataProvider;
import cn.fenbedex.talkmoment.common.provider.RemotePageLoader;
import cn.fenbedex.talkmoment.framework.yang.recycleview.FooterEvents;
import cn.fenbedex.talkmoment.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.TitleBar;
import unnamed.AppState;
import unnamed.HttpClient;
import unnamed.JsonResponseCallback;
import unnamed.LayoutUtils;
import unnamed.StateConfig;
import unnamed.StateLayout;

/**
 * A page of the user's things from the server under a title bar, one row each: a picture, a title
 * and a line under it, filled by bindRow (by default as a post: its first picture, its text, its
 * group and author). setModels shows a list given at once; loadPages loads pages of 10 from an
 * address (page=0, 1, ...) as the list reaches its end. A first page that finds nothing shows the
 * empty text, one that fails the retry view.
 */
public class ContentListPage extends ViewGroup {

    private final TitleBar titleBar;
    private final StateLayout stateLayout;
    private final RowList listView;
    private final LoadMoreFooter footer;
    /**
     * Each page it handles is the server's result array, split into objects by toList.
     */
    private final PagedDataProvider<JSONObject> provider = new PagedDataProvider<>();

    public ContentListPage(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        addView(titleBar);

        listView = new RowList(context);
        stateLayout = new StateLayout(context);
        // The list sits inside the StateLayout, so the loading, error and empty views take the
        // same area below the title bar.
        stateLayout.setContent(listView);
        addView(stateLayout);

        // The footer is created here but attached to the list only in loadPages, so rows given
        // through setModels show no footer.
        footer = new LoadMoreFooter(context);
        footer.setActionInterface(new FooterEvents.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.loadMore();
            }
        });
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void setRecycleHeaderView(View view) {
        listView.setHeaderView(view);
    }

    public void setModels(JSONArray models) {
        // toList returns an empty list for a null array, so a null argument gives an empty list to
        // replaceWith.
        listView.getAdapter().replaceWith(toList(models));
    }

    protected void setEmptyText(String text) {
        stateLayout.setConfig(emptyConfig(text));
    }

    /** An empty view of the no-data picture over the text. */
    public static StateConfig emptyConfig(String text) {
        StateConfig config = new StateConfig();
        config.showEmptyView = true;
        config.emptyIcon = R.drawable.icon_empty_no_data;
        config.emptyText = text;
        return config;
    }

    /** Loads the list from the address (which has a query already), page by page. */
    protected void loadPages(final String url) {
        provider.setLoader(new RemotePageLoader<JSONObject>() {
            @Override
            public void load(long index, final ResultCallback2<ArrayList<JSONObject>> callback) {
                // The paging arguments are appended with "&" because the address already carries a
                // query; for index 2 the request ends in "&page=2&limit=10".
                HttpClient.get(url + "&page=" + index + "&limit=10", new JsonResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        JSONObject json = AppState.parseJson(body);
                        // Null tells the provider the page failed: the body could not be parsed,
                        // or err_no was missing (read as -1) or not 0. A success without a
                        // "result" array becomes an empty list, not null.
                        callback.onResult(json == null || json.optInt("err_no", -1) != 0 ? null : toList(json.optJSONArray("result")));
                    }

                    @Override
                    protected void onFail() {
                        // A failed request reports the same null as a server error.
                        callback.onResult(null);
                    }
                });
            }
        });
        provider.setListener(new ListDataSource.ProviderListener<JSONObject>() {
            @Override
            public void onDataLoaded(ArrayList<JSONObject> items) {
                // A failed page may arrive as null, which adds no rows.
                if (items != null) {
                    listView.getAdapter().addAll(items);
                }
            }

            @Override
            public void onLoadStateChanged(boolean noMore, boolean error) {
                // An error before any row has loaded shows the StateLayout's error view, whose
                // retry listener is set below. Once rows exist, errors go to the footer instead,
                // so the loaded rows stay on screen.
                if (error && listView.getAdapter().isEmpty()) {
                    stateLayout.showError();
                    return;
                }
                // The list's emptiness is passed along, so a finished first load with no rows can
                // show the empty config set through setEmptyText.
                stateLayout.finishLoading(listView.getAdapter().isEmpty());
                // noMore is checked first, so when a load reports both flags the footer shows the
                // end rather than the error.
                if (noMore) {
                    footer.showNoMore();
                } else if (error) {
                    footer.showError();
                }
            }

            @Override
            public void onReset() {
            }
        });
        stateLayout.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry shows the loading view again and repeats the same provider.load call
                // used for the first load.
                stateLayout.showLoading();
                provider.load();
            }
        });
        listView.setFooterView(footer);
        stateLayout.showLoading();
        // Loading is shown before the first request so that the StateLayout does not show an empty
        // list while it runs.
        provider.load();
    }

    private static ArrayList<JSONObject> toList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        // The null check sits in the loop condition, so a null array ends the loop before any
        // entry is read.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    protected void bindRow(Row row, JSONObject model) {
        // The default binding reads the keys "thumb", "text", "group_name" and "author". optString
        // gives "" for a missing key, so a post without "thumb" has its picture hidden by
        // setImage.
        row.setImage(model.optString("thumb"), false);
        row.titleView.setText(model.optString("text"));
        // For example, group_name "A" and author "B" give "A · B"; if both are missing, the line
        // reads " · ".
        row.subtitleView.setText(model.optString("group_name") + " · " + model.optString("author"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutUtils.measure(titleBar, width, 0);
        // The state layout gets the height left after the title bar, so the title bar has to be
        // measured first.
        LayoutUtils.measure(stateLayout, width, height - titleBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layout(titleBar, 0, 0);
        // titleBar.getBottom() is valid only after the layout call above, so the two calls must
        // stay in this order.
        LayoutUtils.layout(stateLayout, 0, titleBar.getBottom());
    }

    private class RowList extends WaRecycleView<JSONObject> {
        RowList(Context context) {
            super(context);
        }

        @Override
        protected WaBaseRecycleItem<JSONObject> getItemView(ViewGroup parent, int viewType) {
            // Each row forwards its bind to the page's bindRow, so a subclass changes what rows
            // show by overriding bindRow rather than the row class.
            return new Row(getContext()) {
                @Override
                protected void onModelChanged(JSONObject model) {
                    bindRow(this, model);
                }
            };
        }
    }

    /**
     * A picture (none when it has no address), a title and a grey line under it; the page's rows
     * and other lists of the same look bind it in onModelChanged.
     */
    public abstract static class Row extends WaBaseRecycleItem<JSONObject> {
        public final TextView titleView;
        public final TextView subtitleView;
        protected final ImageView imageView;

        public Row(Context context) {
            super(context);
            // The row sets its own list layout params, 72dp high and full width, so getItemView
            // does not need to supply any.
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(72)));

            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), 0);
            addView(line);

            imageView = new ImageView(context);
            // A 48dp square picture with a 12dp gap before the texts; when the picture is GONE,
            // the texts start at the 16dp padding.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutUtils.dp(48), LayoutUtils.dp(48));
            imageParams.rightMargin = LayoutUtils.dp(12);
            line.addView(imageView, imageParams);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 gives the texts all the remaining width, where the
            // single-line views cut long text with an ellipsis at the end.
            line.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            titleView = new TextView(context);
            titleView.setTextSize(15);
            titleView.setTextColor(0xff424242);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(titleView);

            subtitleView = new TextView(context);
            subtitleView.setTextSize(13);
            subtitleView.setTextColor(0xff999999);
            subtitleView.setSingleLine();
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(subtitleView);
        }

        /** The picture at the address, round for a person; none when the address is empty. */
        public void setImage(String url, boolean round) {
            // Visibility is set before the early return, so a reused row with no address hides a
            // picture left from an earlier bind.
            imageView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A person's picture is cropped to a circle; any other picture is center-cropped to
            // fill the 48dp square.
            Glide.with(getContext()).load(url)
                    .apply(round ? RequestOptions.circleCropTransform() : RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }
}
