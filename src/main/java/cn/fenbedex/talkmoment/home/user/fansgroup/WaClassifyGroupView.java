package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

/**
 * A category row of the fans-group tab: its title with "查看更多" over a strip of its groups. Rows
 * alternate between a white and a light grey background.
 */
public class WaClassifyGroupView extends WaClassifyHorizantalRecyclerView<ClassifiedGroupItem.ItemModel, WaFansGroupPage.ClassifyGroups> {

    public WaClassifyGroupView(@NonNull Context context, boolean even) {
        super(context);
        setBackgroundColor(even ? 0xFFFFFFFF : 0xFFF7F8FA);
    }

    /**
     * The list's setModel and the category row's take the same model here, so this one answers
     * both: it keeps the model, as every row does, and shows it.
     */
    @Override
    public void setModel(WaFansGroupPage.ClassifyGroups model) {
        mModel = model;
        onModelChanged(model);
    }

    @Override
    public WaBaseRecycleItem<ClassifiedGroupItem.ItemModel> getItemView() {
        return new ClassifiedGroupItem(getContext());
    }
}
