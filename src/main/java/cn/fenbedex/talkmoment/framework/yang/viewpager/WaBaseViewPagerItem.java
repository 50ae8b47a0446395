package cn.fenbedex.talkmoment.framework.yang.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * One page of a PagerView. The pager binds the page's model with setModel, and the page shows it
 * in onModelChanged.
 */
public abstract class WaBaseViewPagerItem<T> extends FrameLayout {

    protected T mModel;

    public WaBaseViewPagerItem(@NonNull Context context) {
        super(context);
    }

    public void setModel(T model) {
        mModel = model;
        onModelChanged(model);
    }

    protected abstract void onModelChanged(T model);
}
