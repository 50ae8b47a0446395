package cn.fenbedex.talkmoment.home.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import unnamed.LayoutUtils;

/**
 * A user's avatar in the user's avatar frame: callers load the picture into avatarImage, which
 * sits a tenth of the size inside the edge, and the frame's picture, when the user has one, is
 * drawn over it at full size.
 */
public class AvatarWidget extends ViewGroup {

    public final ImageView avatarImage;

    private final ImageView frameImage;

    public AvatarWidget(Context context) {
        super(context);

        avatarImage = new ImageView(context);
        addView(avatarImage);

        frameImage = new ImageView(context);
        frameImage.setVisibility(GONE);
        addView(frameImage);
    }

    /** The frame's picture; "" for none. */
    public void setAvatarWidget(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(getContext()).clear(frameImage);
            frameImage.setVisibility(GONE);
        } else {
            frameImage.setVisibility(VISIBLE);
            Glide.with(getContext()).load(url).into(frameImage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        LayoutUtils.measureSquare(avatarImage, size - size / 5);
        LayoutUtils.measureSquare(frameImage, size);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layout(avatarImage, getMeasuredWidth() / 10, getMeasuredWidth() / 10);
        LayoutUtils.layout(frameImage, 0, 0);
    }
}
