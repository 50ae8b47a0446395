/*
 * Shows a fixed 136dp-tall card with a bold title above a centered row of up to four round topic
 * chips, each opening its topic when tapped. The outer view only measures ChangeTopicContent and
 * offsets it 8dp down. setModel hands the card's RecommendModel to TopicTipGroup, which binds
 * topics to chips in order and hides leftover chips. The chips are created once in the group's
 * constructor, limited by screen width. Only chips with non-empty text are measured and laid out,
 * packed left to right.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.talkmoment.card_feature.recommend.RecommendManager;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendModel;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.Utils;
import unnamed.ViewUtils;

public class WaChatListChangeTopicView extends WaChatBasicCard {

    private int mOffSetX;
    private int mOffSetY;
    private int mHeight;
    private int mTitleWidth;
    private int mTitleHeight;
    private int mContentViewHeight;

    private ChangeTopicContent mContentView;

    public WaChatListChangeTopicView(Context context) {
        super(context, "topic_change");

        mOffSetX = ViewUtils.dp(16);
        mOffSetY = ViewUtils.dp(8);
        mHeight = ViewUtils.dp(136);

        mTitleWidth = ViewUtils.dp(80);
        mTitleHeight = ViewUtils.dp(44);
        mContentViewHeight = ViewUtils.dp(144);

        mContentView = new ChangeTopicContent(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // ChangeTopicContent ignores the height passed here and always takes mContentViewHeight.
        ViewUtils.measureView(mContentView, width, 0);
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the vertical 8dp offset is applied; the content spans the full card width.
        ViewUtils.layoutView(mContentView, 0, mOffSetY);
    }

    @Override
    public void setModel(CardModel cardModel) {
        RecommendModel recommendModel = (RecommendModel) cardModel.getData();
        // Reaches straight into the nested group; chips are bound in the order the model lists its
        // topics.
        mContentView.mTopicGroup.bindTopics(recommendModel);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    //
    // 内容区域
    //
    class ChangeTopicContent extends ViewGroup {

        private TextView mTitleText;
        private TopicTipGroup mTopicGroup;

        public ChangeTopicContent(Context context) {
            super(context);

            mTitleText = new TextView(context);
            mTitleText.setText("换换口味?");
            mTitleText.setTextSize(14);
            mTitleText.getPaint().setFakeBoldText(true);
            mTitleText.setGravity(Gravity.CENTER);
            mTitleText.setTextColor(0xFF424242);
            addView(mTitleText);

            mTopicGroup = new TopicTipGroup(context);
            addView(mTopicGroup);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mContentViewHeight;

            ViewUtils.measureView(mTitleText, width, mTitleHeight);
            // The group ignores the sizes passed and computes its own width from its chip count.
            ViewUtils.measureView(mTopicGroup, 0, 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutView(mTitleText, 0, 0);

            // Centers the chip row horizontally under the 44dp title band.
            int x = (getMeasuredWidth() - mTopicGroup.getMeasuredWidth()) / 2;
            int y = mTitleHeight + 0;
            ViewUtils.layoutView(mTopicGroup, x, y);
        }

        //
        // 话题标签容器
        //
        class TopicTipGroup extends ViewGroup {

            private int mChipSize;
            private int mChipGap;

            public TopicTipGroup(Context context) {
                super(context);

                mChipSize = ViewUtils.dp(64);
                mChipGap = ViewUtils.dp(12);

                // 最多四个标签
                for (int i = 0; i < 4; i++) {

                    // 显示范围不够先，取消显示
                    int size = (mChipSize + mChipGap) * (i + 1) - mChipGap;
                    // With 64dp chips and 12dp gaps, the fourth chip needs 4 * 76 - 12 = 292dp; if
                    // the screen is narrower, construction stops before adding it, so the group
                    // holds fewer than four chips.
                    if (size > ViewUtils.screenWidth()) {
                        return;
                    }

                    addView(new TopicTipChip(getContext()));
                }
            }

            public void bindTopics(RecommendModel recommendModel) {

                ArrayList<WaTopicTipModel> topics = recommendModel.topics;

                // Topics beyond the chip count are skipped, because getChildAt returns null for
                // indices past the last child.
                for (int i = 0; i < topics.size(); ++i) {

                    TopicTipChip child = (TopicTipChip) getChildAt(i);
                    WaTopicTipModel topicTip = topics.get(i);

                    if (child != null) {
                        child.bindTopic(topicTip);
                    }
                }
                // Chips past the topic count are hidden, so none keeps an earlier topic.
                for (int i = topics.size(); i < getChildCount(); ++i) {
                    getChildAt(i).setVisibility(GONE);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int chipSize = mChipSize;

                for (int i = 0; i < getChildCount(); i++) {
                    TopicTipChip child = (TopicTipChip) getChildAt(i);

                    // 排除空标签
                    if (child.getText() == null || child.getText().length() <= 0) {
                        continue;
                    }
                    ViewUtils.measureView(child, chipSize, chipSize);
                }

                // The width counts every chip, including empty or hidden ones; e.g. 4 chips give 4
                // * (12 + 64) - 12 = 292dp, and the row is centered using that width.
                setMeasuredDimension(getChildCount() * (mChipGap + mChipSize) - mChipGap, chipSize);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int xs = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    TopicTipChip child = (TopicTipChip) getChildAt(i);

                    // 排除空标签
                    if (child.getText() == null || child.getText().length() <= 0) {
                        continue;
                    }

                    ViewUtils.layoutView(child, xs, 0);
                    // Each non-empty chip advances x by one chip plus one gap, so skipped chips
                    // leave no holes.
                    xs += mChipSize + mChipGap;
                }
            }

            //
            // 话题标签
            //
            class TopicTipChip extends TextView {

                private final GradientDrawable mBorder;
                private WaTopicTipModel mTopic;

                public TopicTipChip(final Context context) {
                    super(context);

                    mBorder = new GradientDrawable();
                    mBorder.setStroke(1, 0x0C000000);
                    // A radius of half the 64dp chip size turns the square chip into a circle.
                    mBorder.setCornerRadius(mChipSize / 2);

                    setBackground(mBorder);
                    setTextSize(12);
                    setGravity(Gravity.CENTER);
                    setSingleLine();
                    setEllipsize(TextUtils.TruncateAt.END);

                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps that come too close together are dropped before analytics or
                            // topic handling.
                            if (Utils.isFastClick()) {
                                return;
                            }
                            //点击推荐话题埋点
                            Analytics.get().track(context,"home_suggesttopic_click");
                            // mTopic stays null until bindTopic runs; the click passes whichever
                            // topic was bound last.
                            RecommendManager.get().handleTopicClick(mTopic);
                        }
                    });
                }

                public void bindTopic(WaTopicTipModel topic) {
                    mTopic = topic;
                    // Restores visibility in case an earlier bind with fewer topics hid this chip.
                    setVisibility(VISIBLE);
                    setText(mTopic.getText());

                    // Border and text share the color chosen for the topic's root topic, replacing
                    // the faint default stroke set in the constructor.
                    int tagColor = TopicColorHelper.get().getColor(topic.getRootTopic());
                    mBorder.setStroke(1, tagColor);
                    setTextColor(tagColor);
                }
            }
        }
    }
}
