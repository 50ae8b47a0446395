package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter of a WaRecycleView: the header view, then one row per model, then the footer view.
 * Positions given to and taken by the list methods count models only. Every change redraws the
 * list.
 */
public class WaRecycleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Iterable<T> {

    final ArrayList<T> mItems = new ArrayList<>();

    View mHeaderView;

    View mFooterView;

    private final WaRecycleView<T> mRecycleView;

    /**
     * Each header or footer view gets a view type of its own, so a holder made for one such view
     * is never reused for another.
     */
    private final Map<View, Integer> mViewTypes = new IdentityHashMap<>();

    WaRecycleAdapter(WaRecycleView<T> recycleView) {
        mRecycleView = recycleView;
    }

    private List<T> list() {
        List<T> list = mRecycleView.getModelList();
        return list != null ? list : Collections.<T>emptyList();
    }

    private int headerCount() {
        return mHeaderView != null ? 1 : 0;
    }

    private int typeOf(View view) {
        Integer type = mViewTypes.get(view);
        if (type == null) {
            type = Integer.MIN_VALUE + mViewTypes.size();
            mViewTypes.put(view, type);
        }
        return type;
    }

    void setHeaderView(View view) {
        mHeaderView = view;
        notifyDataSetChanged();
    }

    void setFooterView(View view) {
        mFooterView = view;
        notifyDataSetChanged();
    }

    public T get(int index) {
        return list().get(index);
    }

    public int size() {
        return list().size();
    }

    public boolean isEmpty() {
        return list().isEmpty();
    }

    public int indexOf(Object model) {
        return list().indexOf(model);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return list().iterator();
    }

    /**
     * A copy, so the caller may keep it while the list changes.
     */
    public List<T> subList(int from, int to) {
        return new ArrayList<>(list().subList(from, to));
    }

    public void add(T model) {
        list().add(model);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> models) {
        list().addAll(models);
        notifyDataSetChanged();
    }

    public void addAll(int index, Collection<? extends T> models) {
        list().addAll(index, models);
        notifyDataSetChanged();
    }

    public boolean remove(Object model) {
        boolean removed = list().remove(model);
        notifyDataSetChanged();
        return removed;
    }

    public void clear() {
        list().clear();
        notifyDataSetChanged();
    }

    /**
     * Shows exactly the given models. They are copied first, so passing the list itself is safe.
     */
    public void replaceWith(Collection<? extends T> models) {
        ArrayList<T> copy = new ArrayList<>(models);
        List<T> list = list();
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Moves the model to the given index, for example 0 to put it first.
     */
    public void updatePosition(T model, int index) {
        List<T> list = list();
        if (list.remove(model)) {
            list.add(Math.min(index, list.size()), model);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headerCount() + list().size() + (mFooterView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return typeOf(mHeaderView);
        }
        int index = position - headerCount();
        if (index == list().size()) {
            return typeOf(mFooterView);
        }
        return mRecycleView.getViewType(index);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (mHeaderView != null && viewType == typeOf(mHeaderView)) {
            view = mHeaderView;
        } else if (mFooterView != null && viewType == typeOf(mFooterView)) {
            view = mFooterView;
        } else {
            view = mRecycleView.getItemView(parent, viewType);
        }
        return (VH) new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        View view = holder.itemView;
        if (view == mHeaderView || view == mFooterView) {
            return;
        }

        WaBaseRecycleItem<T> item = (WaBaseRecycleItem<T>) view;
        if (mRecycleView.mItemClickListener != null) {
            item.setOnItemClickListener(mRecycleView.mItemClickListener);
        }
        item.setModel(get(position - headerCount()));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        if (holder.itemView instanceof WaBaseRecycleItem) {
            ((WaBaseRecycleItem) holder.itemView).release();
        }
    }
}
