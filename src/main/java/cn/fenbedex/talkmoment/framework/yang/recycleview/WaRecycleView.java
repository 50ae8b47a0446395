package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView with its own adapter: rows are WaBaseRecycleItem views made by getItemView, and
 * one optional header and footer view sit before and after them. It starts as a vertical list;
 * callers set another layout manager for grids or strips.
 */
public abstract class WaRecycleView<T> extends RecyclerView {

    public interface OnItemClickListener<T> {
        void onItemClick(T model, View view);
    }

    protected WaRecycleAdapter<T, ?> mAdapter;

    OnItemClickListener<T> mItemClickListener;

    public WaRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new WaRecycleAdapter<>(this);
        setAdapter(mAdapter);
    }

    protected abstract WaBaseRecycleItem<T> getItemView(ViewGroup parent, int viewType);

    /**
     * The row type for the model at index, counted without the header.
     */
    protected int getViewType(int index) {
        return 0;
    }

    /**
     * The list the rows show. By default the adapter keeps its own; a subclass may return a live
     * list it owns, and the adapter then reads and changes that one.
     */
    protected List<T> getModelList() {
        return mAdapter.mItems;
    }

    @Override
    public WaRecycleAdapter<T, ?> getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mItemClickListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    public void setHeaderView(View view) {
        mAdapter.setHeaderView(view);
    }

    public boolean hasHeaderView() {
        return mAdapter.mHeaderView != null;
    }

    public void removeHeaderView() {
        mAdapter.setHeaderView(null);
    }

    public void setFooterView(View view) {
        mAdapter.setFooterView(view);
    }

    public void removeFooterView() {
        mAdapter.setFooterView(null);
    }
}
