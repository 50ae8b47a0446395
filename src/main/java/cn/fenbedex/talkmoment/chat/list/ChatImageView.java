package cn.fenbedex.talkmoment.chat.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.Map;

import unnamed.AppState;
import unnamed.LayoutUtils;

/**
 * An image of a post or a cover, filling the view. loadImage takes the picture's data ({src, small})
 * and the request the caller set up; while "small" is true the small version ("_small") is loaded,
 * and the caller falls back to the full picture when that fails. A big image shows a light
 * background until its picture arrives.
 */
public class ChatImageView extends FrameLayout {

    private final ImageView imageView;
    private int placeHolder;

    public ChatImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        setScaleType(scaleType);
    }

    public void setIsBigImg(boolean bigImg) {
        setBackgroundColor(bigImg ? 0xFFF1F3F5 : 0);
    }

    /** Shown until the next picture arrives, and where it fails. */
    public void setPlaceHolder(int resId) {
        placeHolder = resId;
        imageView.setImageResource(resId);
    }

    public void loadImage(Map data, RequestBuilder<Drawable> builder) {
        if (builder == null || AppState.isContextInvalid(getContext())) {
            return;
        }
        String src = (String) data.get("src");
        if (Boolean.TRUE.equals(data.get("small"))) {
            src = src + "_small";
        }
        if (placeHolder != 0) {
            builder = builder.apply(new RequestOptions().placeholder(placeHolder));
        }
        builder.load(src).into(imageView);
    }

    /** Lets go of the picture shown. */
    public void recycle() {
        if (!AppState.isContextInvalid(getContext())) {
            Glide.with(getContext()).clear(imageView);
        }
        imageView.setImageDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutUtils.measureExactly(imageView, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layoutAtOrigin(imageView);
    }
}
