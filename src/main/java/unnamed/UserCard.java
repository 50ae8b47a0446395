/*
 * Builds a profile card for one FansGroupModel as a single FrameLayout that measures and places
 * its own children. The constructor creates every child up front and uses the theme background
 * colour for the rounded header and to derive the name and signature text colours. onMeasure gives
 * each child a fixed dp size, and onLayout stacks them from a 42dp top offset down to the media
 * grid pinned at the header's bottom. Children are drawn in the order they were added, so later
 * views paint over earlier ones.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.utils.WaColorUtil;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.home.user.fansgroup.MediaGridView;

public class UserCard extends FrameLayout {

    private TextView titleView;
    private View headerArea;
    private ImageView coverImage;
    private View avatarRing;
    private ImageView avatarImage;
    private ImageView genderIcon;
    private TextView nameView;
    private TextView signatureView;
    private MediaGridView fansGroupView;

    private int cardWidth = LayoutUtils.dp(372);
    private int avatarSize = LayoutUtils.dp(100);
    private int coverHeight = LayoutUtils.dp(118);
    private int nameHeight = LayoutUtils.dp(32);
    private int nameTopMargin = LayoutUtils.dp(40);

    private FansGroupModel model;
    private ErrorCallback clickCardCallback;

    public UserCard(@NonNull Context context, FansGroupModel model) {
        super(context);
        // ViewGroups skip their own drawing by default; clearing this flag makes the framework
        // call onDraw for the card.
        setWillNotDraw(false);
        this.model = model;

        int color = model.theme.getBackgroundColor();

        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setVisibility(GONE);
        addView(titleView);

        headerArea = new View(context);
        LayoutUtils.setRoundBackground(headerArea, color, LayoutUtils.dp(12));
        headerArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps and users who need to log in stop here, before the tip and the
                // callback.
                if (AppState.isFastClick()) return;
                if (AppState.needsLogin(getContext())) return;
                AppManager.getInstance().showTip("想了解更多？先和TA聊聊天吧！", -1728053248, true);
                // The callback is optional; without setClickCardCallback a tap only shows the tip.
                if (clickCardCallback != null) {
                    clickCardCallback.onComplete(null);
                }
            }
        });
        addView(headerArea);

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutUtils.loadRoundedImage(coverImage, this.model.cover, LayoutUtils.dp(296), coverHeight, LayoutUtils.dp(12), true, true, false, false);
        addView(coverImage);

        // Added before avatarImage, so the ring is drawn underneath it. The ring is 100 + 6 =
        // 106dp across with a 53dp radius. onLayout offsets it 3dp up and left, which leaves a 3dp
        // white border all round.
        avatarRing = new View(getContext());
        addView(avatarRing);
        LayoutUtils.setRoundBackground(avatarRing, 0xFFFFFFFF, (avatarSize + LayoutUtils.dp(6)) / 2);

        avatarImage = new ImageView(context);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.card_avatar_default).downsample(DownsampleStrategy.DEFAULT)
                .transform(new RoundedTransform(WaApplication.sContext, avatarSize));
        Glide.with(getContext()).load(this.model.avatar).apply(options).into(avatarImage);
        addView(avatarImage);

        genderIcon = new ImageView(getContext());
        addView(genderIcon);
        Logger.debug("xyz: mGroup.mInfoModel.getGender():" + model.infoModel.getGender());
        // Only genders 1 and 2 get an icon; any other value leaves the image view empty, but it is
        // still measured and placed.
        if (model.infoModel.getGender() == 1) {
            genderIcon.setImageResource(R.drawable.gender_male);
        } else if (model.infoModel.getGender() == 2) {
            genderIcon.setImageResource(R.drawable.gender_female);
        }

        nameView = new TextView(context);
        nameView.setText(this.model.name);
        nameView.setTextSize(24);
        nameView.setTextColor(WaColorUtil.getPrimaryTextColor(color));
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        signatureView = new TextView(context);
        // When AppState.isEmpty reports the signature as empty, a fixed fallback line is shown
        // instead.
        if (AppState.isEmpty(model.signature)) {
            signatureView.setText("懒得写签名也是一种个性");
        } else {
            signatureView.setText(this.model.signature);
        }
        signatureView.setTextSize(14);
        signatureView.setTextColor(WaColorUtil.getSecondaryTextColor(color));
        signatureView.setGravity(Gravity.CENTER);
        signatureView.setSingleLine();
        signatureView.setEllipsize(TextUtils.TruncateAt.END);
        addView(signatureView);

        fansGroupView = new MediaGridView(getContext(), null);
        fansGroupView.setIsBig(false);
        fansGroupView.setBackgroundColor(0x00000000);
        fansGroupView.setDatas(this.model.photos);
        fansGroupView.setThemeColor(color, 0);
        addView(fansGroupView);
    }

    public void setClickCardCallback(ErrorCallback callback) {
        clickCardCallback = callback;
    }

    public void setTitleText(String title) {
        // The title stays GONE until this is called, although it is measured and laid out above
        // the header either way.
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public WaUserInfoModel getUserInfoModel() {
        return model.infoModel;
    }

    public FansGroupModel getModel() {
        return model;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at 420dp whatever the parent's spec says; only the width follows the
        // spec.
        int height = LayoutUtils.dp(420);

        LayoutUtils.measure(titleView, width, LayoutUtils.dp(28));
        // The header is as wide as the card and cardWidth (372dp) tall. The name, signature and
        // grid are measured from its measured width, so it must be measured first.
        LayoutUtils.measure(headerArea, width, cardWidth);
        LayoutUtils.measure(coverImage, width, coverHeight);
        LayoutUtils.measureSquare(avatarRing, avatarSize + LayoutUtils.dp(6));
        LayoutUtils.measure(avatarImage, avatarSize, avatarSize);
        LayoutUtils.measureSquare(genderIcon, LayoutUtils.dp(24));
        // 32dp narrower than the header, which leaves 16dp on each side once the name is centred.
        LayoutUtils.measure(nameView, headerArea.getMeasuredWidth() - LayoutUtils.dp(32), nameHeight);
        LayoutUtils.measure(signatureView, headerArea.getMeasuredWidth() - LayoutUtils.dp(32), nameTopMargin);
        LayoutUtils.measure(fansGroupView, headerArea.getMeasuredWidth(), 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int marginTop = LayoutUtils.dp(42);
        LayoutUtils.layout(headerArea, 0, marginTop);
        LayoutUtils.layout(coverImage, 0, marginTop);
        // The title's position reads headerArea.getTop(), so the header is laid out first. With a
        // 28dp title, the title's top lands at 42 - 28 = 14dp.
        LayoutUtils.layout(titleView, 0, headerArea.getTop() - titleView.getMeasuredHeight());

        left = (getMeasuredWidth() - avatarSize) / 2;
        // The avatar's top sits at 42 + 50 = 92dp, and it is centred horizontally.
        top = marginTop + LayoutUtils.dp(50);
        LayoutUtils.layout(avatarImage, left, top);
        LayoutUtils.layout(avatarRing, avatarImage.getLeft() - LayoutUtils.dp(3), avatarImage.getTop() - LayoutUtils.dp(3));
        // The badge sits inside the avatar's bottom-right corner, inset 2dp from both edges, and
        // draws over the avatar because it was added later.
        LayoutUtils.layout(genderIcon, avatarImage.getRight() - genderIcon.getMeasuredWidth() - LayoutUtils.dp(2),
                avatarImage.getBottom() - genderIcon.getMeasuredHeight() - LayoutUtils.dp(2));
        left = (getMeasuredWidth() - nameView.getMeasuredWidth()) / 2;
        // The name's top is 92 + 100 + 13 = 205dp, and the signature starts 8dp below the 32dp
        // name, at 245dp.
        top = top + avatarSize + LayoutUtils.dp(13);
        LayoutUtils.layout(nameView, left, top);
        left = (getMeasuredWidth() - signatureView.getMeasuredWidth()) / 2;
        top = nameView.getBottom() + LayoutUtils.dp(8);
        LayoutUtils.layout(signatureView, left, top);

        left = headerArea.getLeft();
        // The grid's bottom is pinned one spacing above the header's bottom at 42 + 372 = 414dp,
        // so a taller grid extends upward.
        top = headerArea.getBottom() - LayoutUtils.getSpacing() - fansGroupView.getMeasuredHeight();
        LayoutUtils.layout(fansGroupView, left, top);
    }
}
