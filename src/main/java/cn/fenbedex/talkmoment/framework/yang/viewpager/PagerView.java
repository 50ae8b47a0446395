/*
 * Shows models as pages of a pager that does not loop. The constructor builds a WaViewPagerAdapter
 * that asks createItem for a new page of a type, asks getItemType which type the model at an index
 * needs, and binds a model by calling setModel on the page. Models are added through getAdapter.
 */
package cn.fenbedex.talkmoment.framework.yang.viewpager;

import android.content.Context;
import android.view.View;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager over a list of models whose pages are WaBaseViewPagerItem views made by createItem,
 * one kind per item type.
 */
public abstract class PagerView extends ViewPager {

    private final WaViewPagerAdapter adapter;

    public PagerView(Context context) {
        super(context);

        adapter = new WaViewPagerAdapter(false) {
            @Override
            protected View createItem(Context context, int type) {
                return PagerView.this.createItem(context, type);
            }

            @Override
            protected int getItemType(int index) {
                return PagerView.this.getItemType(index);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void bindItem(View item, Object model) {
                ((WaBaseViewPagerItem) item).setModel(model);
            }
        };
        setAdapter(adapter);
    }

    protected abstract WaBaseViewPagerItem createItem(Context context, int type);

    /**
     * Pages are pooled by this value, so a spare page is only reused for a model of the same type.
     */
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public WaViewPagerAdapter getAdapter() {
        return adapter;
    }
}
