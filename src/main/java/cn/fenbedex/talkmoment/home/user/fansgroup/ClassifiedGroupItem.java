/*
 * A recycler item that measures and places its two children by hand: a 56dp avatar centred in a
 * 72dp column, 8dp from the top, and the name 4dp below it at the full 72dp width. onModelChanged
 * fills both from the model and requests layout, since the item's width depends on the model's
 * isRight flag. A click opens the group by id through FansGroupManager and ignores rapid repeats.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.AppState;
import unnamed.ImageUtils;
import unnamed.LayoutUtils;

/**
 * A group in a category row: the round avatar with the name under it. Tiles are 72dp wide with an
 * 8dp gap after each but the last. A tap opens the group.
 */
public class ClassifiedGroupItem extends WaBaseRecycleItem<ClassifiedGroupItem.ItemModel> {

    /** A row's group, flagged when it is the first (isLeft) or the last (isRight) of its row. */
    public static class ItemModel {
        public FansGroupModel group;
        public boolean isLeft;
        public boolean isRight;
    }

    /**
     * Column width shared by measuring and layout; the gap is added outside it.
     */
    private final int mWidth = LayoutUtils.dp(72);
    private final AvatarView mAvatar;
    private final TextView mName;

    public ClassifiedGroupItem(@NonNull Context context) {
        super(context);

        mAvatar = new AvatarView(getContext());
        addView(mAvatar);

        mName = new TextView(getContext());
        mName.setTextSize(12);
        mName.setTextColor(0xFF424242);
        mName.setGravity(Gravity.CENTER_HORIZONTAL);
        mName.setSingleLine();
        mName.setEllipsize(TextUtils.TruncateAt.END);
        addView(mName);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isFastClick()) {
                    return;
                }
                // mModel is read at click time, so the tap follows whichever model was bound last.
                FansGroupManager.getInstance().openGroup(getContext(), mModel.group.id);
            }
        });
    }

    @Override
    protected void onModelChanged(ItemModel model) {
        mAvatar.setAvatar(ImageUtils.getImageUrl(model.group.avatar), LayoutUtils.dp(56));
        mName.setText(model.group.name);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutUtils.measureSquare(mAvatar, LayoutUtils.dp(56));
        // A height spec of 0 is UNSPECIFIED, so the name takes its natural single-line height.
        mName.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), 0);
        // Without a model the gap is kept. A middle tile is 72 + 8 = 80dp wide; the last one is
        // only 72dp.
        int gap = mModel != null && mModel.isRight ? 0 : LayoutUtils.dp(8);
        setMeasuredDimension(mWidth + gap, LayoutUtils.dp(8) + mAvatar.getMeasuredHeight() + LayoutUtils.dp(4) + mName.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A left inset of (72 − 56) / 2 = 8dp centres the avatar in the column.
        LayoutUtils.layoutAt(mAvatar, (mWidth - mAvatar.getMeasuredWidth()) / 2, LayoutUtils.dp(8));
        LayoutUtils.layoutAt(mName, 0, mAvatar.getBottom() + LayoutUtils.dp(4));
    }
}
