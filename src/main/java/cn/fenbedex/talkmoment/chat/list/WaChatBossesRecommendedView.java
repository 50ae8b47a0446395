/*
 * Renders a fixed-height card with one pill-shaped button, centered horizontally, that toggles the
 * current user's boss recommendation for the card's user. setModel pulls the RecommendModel and
 * its state model from the card and restyles the pill. A click logs an analytics event and sends
 * the current recommend state with the user's uid through BossRecommendHelper. On success the
 * callback flips the state, adjusts the first-recommender uid, updates the state model and
 * restyles again. The pill's size lives in mBgWidth and mBgHeight, which the inner Content
 * constructor fills in.
 */
package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.card_feature.recommend.RecommendModel;

import unnamed.Analytics;
import unnamed.BossRecommendHelper;
import unnamed.SessionManager;
import unnamed.ViewUtils;

public class WaChatBossesRecommendedView extends WaChatBasicCard {

    public WaChatBossesRecommendedView(Context context) {
        super(context, "bosses_recommend");

        // Content's constructor sets mBgWidth and mBgHeight, so it must run before the first
        // onMeasure; until then both are zero.
        mContent = new Content(context);
        addView(mContent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The card height is fixed at 56dp whatever the parent's spec says; with the 12dp top
        // offset and the 40dp pill, 4dp remain below the pill.
        int height = ViewUtils.dp(56);

        ViewUtils.measureView(mContent, mBgWidth, mBgHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centers the pill horizontally and drops it 12dp; e.g. on a 360dp-wide card it starts
        // (360 - 160) / 2 = 100dp from the left.
        ViewUtils.layoutView(mContent, (getMeasuredWidth() - mBgWidth) / 2, mPaddingTop);
    }

    @Override
    public void setModel(CardModel cardModel) {
        // Throws ClassCastException if the card data is not a RecommendModel; the click callback
        // later reads and changes the mStateModel taken here.
        mRecommendModel = (RecommendModel) cardModel.getData();
        mStateModel = mRecommendModel.stateModel;

        mContent.updateStyle();
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    class Content extends ViewGroup {
        private TextView mTitleText;
        private TextView mSubtitleText;
        private ImageView mIcon;

        public Content(final Context context) {
            super(context);

            mBgWidth = ViewUtils.dp(160);
            mBgHeight = ViewUtils.dp(40);

            mIconPaddingLeft = ViewUtils.dp(35);
            mPaddingVertical = ViewUtils.dp(10);
            mPaddingRight = ViewUtils.dp(8);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.get().track(context, "dalao_btn", mStateModel.getLegoId() + "");
                    // Captures the state at click time, so the callback flips exactly the value
                    // that was sent, even if the model changes while the request is in flight.
                    final boolean userRecommend = mStateModel.isUserRecommend();
                    BossRecommendHelper.get().recommend(userRecommend, mRecommendModel.uid, new BossRecommendHelper.Callback() {
                        @Override
                        public void onSuccess() {
                            mStateModel.setIsUserRecommend( ! userRecommend);
                            if (mStateModel.isUserRecommend()) {
                                // A uid of 0 means no first recommender yet, so the current
                                // session uid is stored only in that case; un-recommending clears
                                // it only when this user was that first recommender.
                                if (mStateModel.getFirstRecommendUid() == 0) {
                                    mStateModel.setFirstRecommendUid(SessionManager.get().getUid());
                                }
                            } else {
                                if (mStateModel.getFirstRecommendUid() == SessionManager.get().getUid()) {
                                    mStateModel.setFirstRecommendUid(0);
                                }
                            }
                            // updateState runs after both fields have changed, and the pill is
                            // then restyled to match the new state.
                            mStateModel.updateState();
                            updateStyle();
                        }
                    });
                }
            });

            mIcon = new ImageView(context);
            mIcon.setImageResource(R.drawable.boss_recommend_icon);
            // The 35dp left padding widens the icon's measured box, and the title and subtitle
            // start at its right edge.
            mIcon.setPadding(mIconPaddingLeft, mPaddingVertical, mPaddingRight, mPaddingVertical);
            addView(mIcon);

            mTitleText = new TextView(context);
            mTitleText.setText("大佬推荐");
            mTitleText.setTextSize(15);
            mTitleText.setGravity(Gravity.CENTER);
            mTitleText.setTextColor(Color.WHITE);
            addView(mTitleText);

            mSubtitleText = new TextView(context);
            mSubtitleText.setText("(金杯大佬特权)");
            mSubtitleText.setTextSize(9);
            mSubtitleText.setTextColor(Color.WHITE);
            addView(mSubtitleText);
        }

        private void updateStyle() {
            GradientDrawable bg = new GradientDrawable();
            // Half the 40dp height gives fully rounded ends.
            bg.setCornerRadius(mBgHeight / 2);
            // A null state model renders the not-recommended style.
            if (mStateModel != null && mStateModel.isUserRecommend()) {
                bg.setColor(0xFFCCCCCC);
                mTitleText.setText("已推荐");
                // The empty subtitle is what switches onMeasure and onLayout to a single title
                // centered vertically.
                mSubtitleText.setText("");
            } else {
                bg.setColor(0xFF59D654);
                mTitleText.setText("大佬推荐");
                mSubtitleText.setText("(金杯大佬特权)");
            }
            setBackground(bg);
        }

        private int mIconPaddingLeft;

        private int mPaddingVertical;
        private int mPaddingRight;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            mIcon.measure(0, 0);

            // Without a subtitle the title is measured to the full pill height and its centered
            // gravity does the vertical centering; otherwise it wraps its content.
            if (mSubtitleText.getText().toString().equals("")) {
                mTitleText.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                mTitleText.measure(0, 0);
            }
            mSubtitleText.measure(0, 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutView(mIcon, 0, 0);
            int x = mIcon.getRight();
            if (mSubtitleText.getText().toString().equals("")) {
                ViewUtils.layoutView(mTitleText, x, 0);
            } else {
                // Centers the stacked title and subtitle vertically; e.g. a 40dp pill with a 20dp
                // title and a 12dp subtitle gives y = (40 - 20 - 12) / 2 = 4dp.
                int y = (mBgHeight - mTitleText.getMeasuredHeight() - mSubtitleText.getMeasuredHeight()) / 2;
                ViewUtils.layoutView(mTitleText, x, y);
                y = mTitleText.getBottom();
                ViewUtils.layoutView(mSubtitleText, x, y);
            }
        }
    }

    private RecommendModel mRecommendModel;
    private Content mContent;
    private int mBgWidth;
    private int mBgHeight;

    private final int mPaddingTop = ViewUtils.dp(12);
}
