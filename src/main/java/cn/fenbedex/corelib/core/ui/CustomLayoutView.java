package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A ViewGroup that lays out its children by hand. By default it fills what it is offered and
 * measures each child with the same specs; subclasses override onMeasure and onLayout.
 */
public abstract class CustomLayoutView extends ViewGroup {
    public CustomLayoutView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
