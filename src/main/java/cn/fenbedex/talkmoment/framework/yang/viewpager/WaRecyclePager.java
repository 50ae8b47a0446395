package cn.fenbedex.talkmoment.framework.yang.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

/**
 * A looping ViewPager whose pages are list items (WaBaseRecycleItem) made by createItem and reused
 * as the pager moves. Its models repeat without end, so a carousel can start in the middle.
 */
public abstract class WaRecyclePager<T> extends ViewPager {

    private final WaViewPagerAdapter adapter;

    public WaRecyclePager(Context context) {
        super(context);

        adapter = new WaViewPagerAdapter(true) {
            @Override
            protected View createItem(Context context, int type) {
                return WaRecyclePager.this.createItem(context, type);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void bindItem(View item, Object model) {
                ((WaBaseRecycleItem<T>) item).setModel((T) model);
            }
        };
        setAdapter(adapter);
    }

    protected abstract WaBaseRecycleItem<T> createItem(Context context, int type);

    @Override
    public WaViewPagerAdapter getAdapter() {
        return adapter;
    }
}
