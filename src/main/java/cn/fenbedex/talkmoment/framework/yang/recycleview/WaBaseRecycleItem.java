package cn.fenbedex.talkmoment.framework.yang.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One row of a WaRecycleView (or one page of a WaRecyclePager). The list binds a model with
 * setModel, and the item shows it in onModelChanged.
 */
public abstract class WaBaseRecycleItem<T> extends FrameLayout {

    /**
     * Public because lists, decorations and click handlers read the bound model from outside the
     * item.
     */
    public T mModel;

    public WaBaseRecycleItem(@NonNull Context context) {
        super(context);
    }

    public void setModel(T model) {
        mModel = model;
        onModelChanged(model);
    }

    public T getModel() {
        return mModel;
    }

    protected abstract void onModelChanged(T model);

    /**
     * Lets go of what the item holds for its model, such as images. The list calls it when the
     * row is recycled.
     */
    public void release() {
    }

    /**
     * A tap on the item reports the model bound at tap time, not the one bound when the listener
     * was set.
     */
    public void setOnItemClickListener(final WaRecycleView.OnItemClickListener<T> listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(mModel, WaBaseRecycleItem.this);
            }
        });
    }
}
