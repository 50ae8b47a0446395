/*
 * Renders a one-row group notification: the event text, a 20dp group avatar and the group name,
 * placed left to right inside 16dp padding. onModelChanged fills these from the card JSON and
 * stores the group id, and tapping the avatar or the name opens that group through
 * FansGroupManager.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupAvatarView;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AvatarTransform;
import unnamed.ImageLoader;
import unnamed.ImageTransform;
import unnamed.ImageViewUtils;
import unnamed.TransformFactory;
import unnamed.ViewUtils;
import unnamed.WrappedTransform;

public class WaGroupNotificationCard extends WaBasicCombinationCard implements View.OnClickListener {

    private int mAvatarSize = ViewUtils.dp2px(20);
    private TextView mActionView;

    private ImageView mAvatarView;

    private TextView mGroupName;

    private String mGroupId;

    private int mPadding = ViewUtils.dp2px(16);

    private int mGap = ViewUtils.dp2px(4);

    @Override
    public View getContent() {
        return null;
    }

    public WaGroupNotificationCard(Context context) {
        super(context);
        mActionView = new TextView(getContext());
        mActionView.setTextColor(0xff424242);
        mActionView.setTextSize(14);
        addView(mActionView);


        mAvatarView = new FansGroupAvatarView(getContext());
        mAvatarView.setOnClickListener(this);
        addView(mAvatarView);

        mGroupName = new TextView(getContext());
        mGroupName.setTextColor(0xff003569);
        mGroupName.setOnClickListener(this);
        mGroupName.setTextSize(14);
        addView(mGroupName);

    }

    @Override
    protected void onModelChanged(CardModel model) {

        // A JSONException from malformed JSON is swallowed, and the views and mGroupId keep the
        // previous model's values.
        try {
            JSONObject jsonObject = new JSONObject(model.getJson());
            JSONObject infoObject = jsonObject.optJSONObject("info");

            String action = jsonObject.optString("event");

            mActionView.setText(action);

            // Built with mAvatarSize, the same size the avatar view is measured to in onMeasure.
            WrappedTransform transformation = TransformFactory.create(new AvatarTransform(WaApplication.sContext, mAvatarSize));

            ImageLoader.with(getContext()).load(infoObject.optString("avatar")).transform(new ImageTransform[]{transformation}).into(mAvatarView);

            mGroupName.setText(infoObject.optString("name"));

            mActionView.requestLayout();

            mGroupName.requestLayout();

            mGroupId = infoObject.optString("group");

        } catch (JSONException e) {
        }
    }

    @Override
    public void release() {
        super.release();
        ImageViewUtils.clear(mAvatarView);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first for every view; only the avatar and the name open the
        // group.
        super.onClick(v);

        if (v == mAvatarView || v == mGroupName) {
            FansGroupManager.getInstance().openGroup(getContext(), mGroupId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.measure(mAvatarView, mAvatarSize, mAvatarSize);
        // A 0 spec is UNSPECIFIED, so the event text is measured at its natural size.
        mActionView.measure(0, 0);


        // The name gets the space left after padding, two gaps, the event text and the avatar,
        // e.g. at density 1 with 100 px of event text: 360 - 32 - 8 - 100 - 20 = 200.
        int nameWidth = width - mPadding * 2 - mGap * 2 - mActionView.getMeasuredWidth() - mAvatarSize;

        // AT_MOST lets a short name stay narrower than the space left for it.
        mGroupName.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);

        // The name's height is not counted: the row is the taller of the avatar and the event
        // text, plus padding above and below.
        setMeasuredDimension(width, Math.max(mAvatarSize, mActionView.getMeasuredHeight()) + mPadding * 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startX = mPadding;

        ViewUtils.layoutCenterVertical(mActionView, this, startX);

        startX += mActionView.getMeasuredWidth() + mGap;

        // The avatar and the name are passed mActionView, not the card, as the reference for
        // vertical centring.
        ViewUtils.layoutCenterVertical(mAvatarView, mActionView, startX);

        startX += mAvatarSize + mGap;

        ViewUtils.layoutCenterVertical(mGroupName, mActionView, startX);
    }
}
