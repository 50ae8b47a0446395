package cn.fenbedex.talkmoment.framework.yang.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Pages for a list of models. Page views are kept by type when they leave the pager and bound to
 * another model when one of that type is needed again. A looping adapter repeats the models
 * without end, so the pager can be swiped either way from a page in the middle.
 */
public abstract class WaViewPagerAdapter extends PagerAdapter {

    private final ArrayList<Object> models = new ArrayList<>();

    private final boolean loop;

    private final SparseArray<ArrayList<View>> recycled = new SparseArray<>();

    private final Map<View, Integer> types = new IdentityHashMap<>();

    WaViewPagerAdapter(boolean loop) {
        this.loop = loop;
    }

    protected abstract View createItem(Context context, int type);

    protected abstract void bindItem(View item, Object model);

    protected int getItemType(int index) {
        return 0;
    }

    public void add(Object model) {
        models.add(model);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList list) {
        models.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        models.clear();
        notifyDataSetChanged();
    }

    /**
     * The number of models, also when the adapter loops.
     */
    public int size() {
        return models.size();
    }

    @Override
    public int getCount() {
        if (loop && !models.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        return models.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int index = position % models.size();
        int type = getItemType(index);

        ArrayList<View> pool = recycled.get(type);
        View item = pool != null && !pool.isEmpty() ? pool.remove(pool.size() - 1) : createItem(container.getContext(), type);
        types.put(item, type);

        bindItem(item, models.get(index));
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View item = (View) object;
        container.removeView(item);

        Integer type = types.get(item);
        ArrayList<View> pool = recycled.get(type);
        if (pool == null) {
            pool = new ArrayList<>();
            recycled.put(type, pool);
        }
        pool.add(item);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt after every change, so none keeps a model that has gone.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
