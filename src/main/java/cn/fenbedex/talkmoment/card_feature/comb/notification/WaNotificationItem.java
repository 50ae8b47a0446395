/*
 * Shows one notification page in a view pager as a white, rounded 280×380dp card centered in the
 * page. The card holds decorative images, a title, a fixed subtitle, a level image and a button.
 * onModelChanged passes the model's title and level to bindLevel, which chooses the level and
 * badge images. The button resets the page stack and pushes an achievement page, first calling
 * prepare when AppState reports it is not ready. Children are sized in onMeasure and placed in
 * onLayout at fixed dp offsets, several of them stacked below the view above.
 */
package cn.fenbedex.talkmoment.card_feature.comb.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.framework.yang.viewpager.WaBaseViewPagerItem;
import cn.fenbedex.talkmoment.home.user.achievement.AchievementPage;

import unnamed.ActionDispatcher;
import unnamed.AppState;
import unnamed.DimensionHelper;

public class WaNotificationItem extends WaBaseViewPagerItem<NotificationModel>
{
	private NotificationCardView mContentView;
	/**
	 * The card's size is fixed at construction, while the page itself takes whatever size its
	 * parent offers.
	 */
	private final int mContentWidth;
	private final int mContentHeight;

	public WaNotificationItem(@NonNull Context context)
	{
		super(context);
		mContentWidth = DimensionHelper.dpToPx(context, 280);
		mContentHeight = DimensionHelper.dpToPx(context, 380);
		mContentView = new NotificationCardView(context);
		addView(mContentView);
	}

	@Override
	protected void onModelChanged(NotificationModel model)
	{
		mContentView.bindLevel(model.title, model.level);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int newWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// The card's own onMeasure takes its size from the spec sizes it receives, so the card
		// should end up 280×380dp.
		DimensionHelper.measure(mContentView, mContentWidth, mContentHeight);

		setMeasuredDimension(newWidth, newHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Centers the card in the page; a page smaller than the card gives negative offsets, so
		// the card overflows evenly on both sides.
		DimensionHelper.layout(mContentView,
				(getMeasuredWidth() - mContentView.getMeasuredWidth()) / 2,
				(getMeasuredHeight() - mContentView.getMeasuredHeight()) / 2);
	}

	class NotificationCardView extends ViewGroup
	{
		private ImageView topIcon;
		private ImageView centerIcon;
		private ImageView badgeIcon;
		private ImageView sideIcon;
		private ImageView rightIcon;

		private TextView titleView;
		private TextView subtitleView;
		private ImageView levelIcon;
		private TextView achievementButton;

		private int horizontalPadding;
		private int titleHeight;
		private int buttonHeight;
		private int buttonPaddingH;
		private int buttonPaddingV;

		public NotificationCardView(final Context context)
		{
			super(context);
			horizontalPadding = DimensionHelper.dpToPx(context, 20);
			titleHeight = DimensionHelper.dpToPx(context, 22);
			buttonHeight = DimensionHelper.dpToPx(context, 40);
			buttonPaddingH = DimensionHelper.dpToPx(context, 58);
			buttonPaddingV = DimensionHelper.dpToPx(context, 10);

			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(DimensionHelper.dpToPx(getContext(), 8));

			setBackground(background);

			topIcon = new ImageView(context);
			topIcon.setImageResource(R.mipmap.pic_notice_top01);
			addView(topIcon);

			centerIcon = new ImageView(context);
			centerIcon.setImageResource(R.mipmap.pic_notice_bag);
			addView(centerIcon);

			badgeIcon = new ImageView(context);
			addView(badgeIcon);

			sideIcon = new ImageView(context);
			sideIcon.setImageResource(R.mipmap.pic_notice_swallow);
			addView(sideIcon);

			rightIcon = new ImageView(context);
			rightIcon.setImageResource(R.mipmap.pic_notice_top02);
			addView(rightIcon);

			titleView = new TextView(context);
			titleView.setTextSize(16);
			titleView.setTextColor(0xff424242);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setGravity(Gravity.CENTER);
			titleView.setSingleLine();
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			addView(titleView);

			subtitleView = new TextView(context);
			subtitleView.setText("累计投入小时数");
			subtitleView.setTextColor(0xff808080);
			subtitleView.setTextSize(14);
			addView(subtitleView);

			levelIcon = new ImageView(context);
			addView(levelIcon);

			achievementButton = new TextView(context);
			achievementButton.setTextColor(0xff424242);
			achievementButton.setTextSize(14);
			achievementButton.setText("查看我的成就");
			achievementButton.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
			achievementButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// prepare runs only when the app state is not ready, but on every click the
					// stack is reset before the achievement page is pushed.
					if (!AppState.getInstance().isReady())
					{
						AppManager.getInstance().prepare();
					}
					AppManager.getInstance().resetStack();
					AppManager.getInstance().pushPage(new AchievementPage(context), new ActionDispatcher.DefaultAction());
				}
			});
			addView(achievementButton);
			GradientDrawable buttonBackground = new GradientDrawable();
			buttonBackground.setColor(0xfffed846);
			// The corner radius is half the 40dp buttonHeight, i.e. 20dp. The button's actual
			// height comes from its text plus 10dp vertical padding, because it is measured
			// UNSPECIFIED.
			buttonBackground.setCornerRadius(buttonHeight / 2);
			achievementButton.setBackground(buttonBackground);
		}

		public void bindLevel(String title, int level)
		{
			titleView.setText(title);
			// Only levels 2, 3 and 4 set images. Any other level updates the title but leaves the
			// level and badge images from the previous bind, or none on a fresh view.
			switch (level)
			{
				case 2:
					levelIcon.setImageResource(R.mipmap.pic_grade_two);
					badgeIcon.setImageResource(R.mipmap.pic_notice_badg1);
					break;

				case 3:
					levelIcon.setImageResource(R.mipmap.pic_grade_three);
					badgeIcon.setImageResource(R.mipmap.pic_notice_badg3);
					break;

				case 4:
					levelIcon.setImageResource(R.mipmap.pic_grade_four);
					badgeIcon.setImageResource(R.mipmap.pic_notice_badg2);
					break;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The card takes exactly the spec sizes it receives, which are 280×380dp when measured
			// by WaNotificationItem.
			int newWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);

			// Images measured UNSPECIFIED take their drawable's natural size. badgeIcon and
			// levelIcon have no image until bindLevel, so before binding they measure 0×0.
			topIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			centerIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			badgeIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			sideIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			rightIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			// The title gets the card width minus 20dp on each side, e.g. 280 - 40 = 240dp, and
			// 22dp of height; longer text is cut with an ellipsis.
			DimensionHelper.measure(titleView, newWidth - 2 * horizontalPadding, titleHeight);

			subtitleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			levelIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			achievementButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			setMeasuredDimension(newWidth, newHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			// The top image is pinned to the top-left corner. centerIcon sits a fixed 133dp from
			// the top, independent of the other children.
			DimensionHelper.layout(topIcon, 0, 0);
			DimensionHelper.layout(centerIcon,
					(getMeasuredWidth() - centerIcon.getMeasuredWidth()) / 2,
					DimensionHelper.dpToPx(getContext(), 133));

			// The badge starts 31dp from the top, the right image 13dp lower (44dp), and the side
			// image another 5dp lower (49dp).
			int badgeTop = DimensionHelper.dpToPx(getContext(), 31);
			DimensionHelper.layout(badgeIcon,
					(getMeasuredWidth() - badgeIcon.getMeasuredWidth()) / 2,
					badgeTop);

			int rightTop = DimensionHelper.dpToPx(getContext(), 13) + badgeTop;
			DimensionHelper.layout(rightIcon,
					getMeasuredWidth() - rightIcon.getMeasuredWidth(),
					rightTop);

			DimensionHelper.layout(sideIcon,
					0,
					DimensionHelper.dpToPx(getContext(), 5) + rightTop);

			// The title starts 20dp below the top image's height. The next views chain through
			// getBottom of views placed earlier in this method, so these layout calls must keep
			// this order.
			DimensionHelper.layout(titleView,
					horizontalPadding,
					DimensionHelper.dpToPx(getContext(), 20) + topIcon.getMeasuredHeight());

			DimensionHelper.layout(subtitleView,
					(getMeasuredWidth() - subtitleView.getMeasuredWidth()) / 2,
					DimensionHelper.dpToPx(getContext(), 14) + titleView.getBottom());

			// The level image is placed 8dp below the subtitle, and the button 25dp below the
			// level image's bottom.
			int levelTop = DimensionHelper.dpToPx(getContext(), 8) + subtitleView.getBottom();
			DimensionHelper.layout(levelIcon,
					(getMeasuredWidth() - levelIcon.getMeasuredWidth()) / 2,
					levelTop);

			DimensionHelper.layout(achievementButton,
					(getMeasuredWidth() - achievementButton.getMeasuredWidth()) / 2,
					DimensionHelper.dpToPx(getContext(), 25) + levelIcon.getMeasuredHeight() + levelTop);
		}
	}
}
