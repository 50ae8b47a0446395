package cn.fenbedex.talkmoment.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.list.WaTagListModel;
import cn.fenbedex.talkmoment.common.provider.ListDataSource;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.corelib.core.UiTask;

import java.util.ArrayList;

import unnamed.LayoutUtils;
import unnamed.SearchTagModel;
import unnamed.TagDividerDecoration;

/**
 * Tag picker: a search input above a recycler of tags. TagPresenter fills the initial list and
 * typing runs SearchPresenter. When a result is led by an id -1 entry, a header offers the keyword
 * as a new tag. A tap on a row or the header picks its tag.
 */
public class SearchTagListView extends FrameLayout implements ListDataSource.ProviderListener<WaTagListModel>{
    private SearchInputBar searchInput;
    private WaRecycleView<WaTagListModel> tagRecycler;
    private WaRecycleAdapter tagAdapter;
    private String keyword = "";
    private SearchPresenter searchPresenter;
    private TagPresenter tagPresenter;
    private SearchTagHeaderView tagHeader;
    private static SearchTagListener tagListener;

    public void setOnTagListener(SearchTagListener listener){
        tagListener = listener;
    }

    public SearchTagListView(@NonNull Context context) {
        super(context);

        setBackgroundColor(LayoutUtils.getColor(R.color.global_background));

        searchInput = new SearchInputBar(context);
        searchInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text only shows a toast and leaves the list as it is.
                if(TextUtils.isEmpty(s.toString().trim())){
                    AppManager.getInstance().showToast("输入不能为空");
                    return;
                }

                 if(!TextUtils.isEmpty(s.toString())){
                     // The header is dropped before each new search. onDataLoaded adds it back
                     // only when the results call for it.
                     if(tagRecycler.hasHeaderView()){
                         tagRecycler.removeHeaderView();
                     }
                     if(searchPresenter == null){
                         searchPresenter = new SearchPresenter();
                         searchPresenter.setListener(SearchTagListView.this);
                     }
                     // Clearing first makes onDataLoaded find the adapter empty and scroll back
                     // to the top.
                     tagAdapter.clear();
                     searchPresenter.search(s.toString());
                     // onDataLoaded reads keyword to decide whether to show the new-tag header.
                     keyword = s.toString();
                 }else{
                     tagAdapter.clear();
                     tagRecycler.removeHeaderView();
                }
            }
        });
        addView(searchInput);

        tagRecycler = new WaRecycleView<WaTagListModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaTagListModel> getItemView(ViewGroup parent, int viewType) {
                return new WaTagItemView(getContext());
            }
        };
        tagRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard hides only when the user starts dragging, not on programmatic
                // scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AppManager.getInstance().hideKeyboard();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        tagAdapter = tagRecycler.getAdapter();
        tagRecycler.setOnItemClickListener(new WaRecycleView.OnItemClickListener<WaTagListModel>() {
            @Override
            public void onItemClick(WaTagListModel model, View view) {
                selectTag(model.getName());
            }
        });
        tagRecycler.addItemDecoration(new TagDividerDecoration(context));
        addView(tagRecycler);

        // Both presenters report to this view, so onDataLoaded receives both the initial tag list
        // and search results.
        searchPresenter = new SearchPresenter();
        searchPresenter.setListener(this);

        tagPresenter = new TagPresenter();
        tagPresenter.setListener(this);
        tagPresenter.load();
    }

    public void setText(String text) {
        searchInput.setText(text);
        searchPresenter.search(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A height spec of 0 lets the input pick its own height; the recycler gets the rest.
        searchInput.measure(widthMeasureSpec, 0);
        int offset = searchInput.getMeasuredHeight();
        LayoutUtils.measureExactly(tagRecycler, width, height - offset);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutAt(searchInput, 0, 0);
        int posY = searchInput.getMeasuredHeight();
        LayoutUtils.layoutAt(tagRecycler, 0, posY);
    }

    @Override
    public void onDataLoaded(ArrayList<WaTagListModel> tags) {
        if(tags == null){
            return;
        }
        // Posted so the scroll runs after the items added below are in the adapter.
        if(tagAdapter.isEmpty()) {
            AppManager.getInstance().post(new UiTask() {
                @Override
                public void execute() {
                    tagRecycler.scrollToPosition(0);
                }
            });
        }
        if(!TextUtils.isEmpty(keyword)){
            // A leading entry with id -1 means the keyword is offered as a new tag.
            if(tags.size() > 0 && tags.get(0).getId() != -1){
                tagRecycler.removeHeaderView();
            }else{
                // The -1 marker is removed so the keyword appears only as the header, not as a
                // row. An empty result also lands in this branch, so the header shows with no
                // rows.
                if(tags.size() > 0 && tags.get(0).getId() == -1){
                    tags.remove(0);
                }
                tagRecycler.removeFooterView();
                // Built once and reused. Its title is set to the current keyword on every load.
                if(tagHeader == null) {
                    tagHeader = new SearchTagHeaderView(getContext(), keyword);
                }
                tagRecycler.setHeaderView(tagHeader);
                tagHeader.setTagValue(keyword);
                // The click reads the title at click time, so it uses the latest keyword.
                tagHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTag(tagHeader.titleView.getText().toString());
                    }
                });
            }
        }
        // Rows are appended. The text watcher clears the adapter before each new search.
        tagAdapter.addAll(tags);
    }

    /** Sends the tag, with a "#" prefix, to the tag listener, then closes the page. */
    private void selectTag(String name) {
        SearchTagModel tagModel = new SearchTagModel();
        tagModel.setPrefix("#");
        tagModel.setName(name);
        tagListener.onTagSelected(tagModel);
        AppManager.getInstance().goBack();
    }

    @Override
    public void onLoadStateChanged(boolean noMore, boolean error) {

    }

    @Override
    public void onReset() {

    }
}
