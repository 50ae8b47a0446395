/*
 * Shows one robot as a fixed-height list row: a rounded avatar on the left, the name above a
 * horizontally scrolling strip of tags, a check box on the right and a divider along the bottom.
 * The check box state comes from the WaRobotSearchView passed in, and toggling it reports the
 * bound robot back to that view as selected or removed, so the row both reflects and edits that
 * view's selection. onModelChanged binds all of this, onMeasure computes the width shared by name
 * and tags, and onLayout places the children left to right.
 */
package cn.fenbedex.talkmoment.chat.robot_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.LayoutUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.chatroom.RobotModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ne;
import unnamed.oj;
import unnamed.ow;
import unnamed.rc;

public class WaRobotLinearItem extends WaBaseRecycleItem<RobotModel> {

    /**
     * Set on each bind. The check box listener reads this field when toggled, so it reports the
     * robot currently bound to the row.
     */
    public RobotModel mRobotData;

    public ImageView mAvatar;
    public TextView mName;
    public TagsView mTagsView;
    public CheckBox mCheckBox;
    public View mLine;

    private WaRobotSearchView mSearchView;
    public int mHeight;
    public int mAvatarLength;
    public int mPadding, mInnerPadding;

    private final static int HEIGHT = 72;
    private final static int AVATAR_LENGTH = 48;

    /**
     * Holds tag labels in a single LinearLayout row. As a HorizontalScrollView it lets tags wider
     * than the given space be scrolled, with scroll bars and overscroll effects turned off.
     */
    class TagsView extends HorizontalScrollView {
        LinearLayout mContainer;
        int mTagSpacing;

        public TagsView(Context context) {
            super(context);
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            mContainer = new LinearLayout(context);
            mContainer.setVerticalGravity(Gravity.CENTER);
            addView(mContainer);

            mTagSpacing = LayoutUtils.dp(getContext(), 8);
        }

        private TextView createTagView(String content) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(mTagSpacing, 0, mTagSpacing, 0);
            tv.setBackgroundResource(R.drawable.bg_robot_item_tag);
            tv.setText(content);
            return tv;
        }

        public void setTags(String[] tags) {
            // Existing tags are cleared first so a recycled row does not keep the previous robot's
            // tags; an empty array leaves the strip empty.
            mContainer.removeAllViews();
            // One params object is shared by all tag views, each getting a 4 dp right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = LayoutUtils.dp(getContext(), 4);
            for (int i = 0; i < tags.length; ++i) {
                mContainer.addView(createTagView(tags[i]), params);
            }
        }
    }

    public WaRobotLinearItem(@NonNull Context context, WaRobotSearchView mSearchView) {
        super(context);

        this.mSearchView = mSearchView;

        mAvatar = new ImageView(context);
        addView(mAvatar);

        mName = new TextView(context);
        mName.setTextSize(16);
        mName.setTextColor(getResources().getColor(R.color.alpha_white_85));
        addView(mName);

        mTagsView = new TagsView(context);
        addView(mTagsView);

        mCheckBox = new CheckBox(context);
        addView(mCheckBox);

        mLine = new View(getContext());
        mLine.setBackgroundColor(0x08000000);
        addView(mLine);

        mHeight = LayoutUtils.dp(context, HEIGHT);
        mAvatarLength = LayoutUtils.dp(context, AVATAR_LENGTH);
        mPadding = LayoutUtils.dp(context, 16);
        mInnerPadding = LayoutUtils.dp(context, 8);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setData(RobotModel model) {
    }

    @Override
    protected void onModelChanged(RobotModel data) {
        mRobotData = data;
        mName.setText(mRobotData.getName());
        // Empty avatars and those ending in default_avatar.jpeg are replaced with a fixed fallback
        // image, and the replacement is written back into the model.
        if (TextUtils.isEmpty(data.getAvatar()) || data.getAvatar().endsWith("default_avatar.jpeg"))
            data.setAvatar("http://image.example/avatar/avatardefault_avatar.png");
        ne.b(getContext()).a(data.getAvatar())
                .a(oj.SOURCE)
                .a(new rc[]{new rc(getContext().getApplicationContext()) {
                    @Override
                    protected Bitmap a(ow pool, Bitmap toTransform,
                                       int outWidth, int outHeight) {
                        // Crops the decoded bitmap to an mAvatarLength square, builds a rounded
                        // icon from it and recycles the intermediate crop.
                        Bitmap roundCornerBitmap = WaBitmapUtil.getSuitCoverBitmap(toTransform, mAvatarLength, mAvatarLength);
                        Bitmap roundCornerIcon = WaBitmapUtil.createRoundCornerIcon(
                                roundCornerBitmap, mAvatarLength, LayoutUtils.dp(WaRobotLinearItem.this.getContext(), mAvatarLength / 2), 0);
                        roundCornerBitmap.recycle();
                        return roundCornerIcon;
                    }

                    @Override
                    public String a() {
                        return "avatar";
                    }
                }})
                .a(mAvatar);
        // The initial state mirrors whether the search view already contains this robot's id.
        mCheckBox.setChecked(mSearchView.containsItem(data.getId()));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSearchView.onItemSelected(mRobotData);
                } else {
                    mSearchView.onItemRemoved(mRobotData);
                }
            }
        });
        mTagsView.setTags(data.getTags());
    }

    @Override
    public void release() {
        ne.a(mAvatar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The row is always 72 dp tall, whatever the parent's height spec.
        setMeasuredDimension(width, mHeight);
        LayoutUtils.setSize(mAvatar, mAvatarLength, mAvatarLength);
        mCheckBox.measure(0, 0);
        // The four paddings cover the left edge, avatar to text, text to check box, and the right
        // edge. At 3x density on a 1080 px row with a 96 px check box: 1080 - 144 - 96 - 4 × 48 =
        // 648 px.
        int infoWidth = width - mAvatar.getMeasuredWidth() - mCheckBox.getMeasuredWidth() - 4 * mPadding;
        mName.measure(MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.AT_MOST), 0);
        // EXACTLY gives the tag strip the full info width regardless of tag count. The check box
        // placed after it in onLayout therefore lands at the same x on every row, ending one
        // padding from the right edge.
        mTagsView.measure(MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.EXACTLY), 0);
        LayoutUtils.setSize(mLine, width - 2 * mPadding, LayoutUtils.dp(getContext(), 1));
    }

    int getCenterY(int height) {
        // Vertical offset that centres a child of the given height, rounded to the nearest pixel.
        // In a 216 px row, a 145 px child gets round(35.5) = 36.
        return Math.round((getMeasuredHeight() - height) / 2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = mPadding, y;
        y = getCenterY(mAvatar.getMeasuredHeight());
        LayoutUtils.layout(mAvatar, x, y);
        x = x + mAvatar.getMeasuredWidth() + mPadding;
        // Name and tags are centred vertically as one block, separated by mInnerPadding.
        y = getCenterY(mName.getMeasuredHeight() + mInnerPadding + mTagsView.getMeasuredHeight());
        LayoutUtils.layout(mName, x, y);
        y = y + mName.getMeasuredHeight() + mInnerPadding;
        LayoutUtils.layout(mTagsView, x, y);
        x = x + mTagsView.getMeasuredWidth() + mPadding;
        y = getCenterY(mCheckBox.getMeasuredHeight());
        LayoutUtils.layout(mCheckBox, x, y);
        // The divider starts at the left padding and sits on the row's bottom edge.
        LayoutUtils.layout(mLine, mPadding, getMeasuredHeight() - mLine.getMeasuredHeight());
    }

}
