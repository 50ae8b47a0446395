/*
 * Notification row whose content area shows one image: getContent lazily builds an
 * ImageContentView, which the base constructor adds beneath the shared header. On each bind the
 * base class refreshes the header first, then this class parses the model's data as JSON and
 * passes its "src" string and the inner image view through the ne call chain.
 */
package cn.fenbedex.talkmoment.home.user.notification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DimensionHelper;
import unnamed.ne;
import unnamed.oj;

public class WaNotificationImageItem extends WaNotificationItemBaseView {
    /**
     * The field has no initializer, so the instance created while the base constructor calls
     * getContent is not reset once this subclass's own construction runs.
     */
    private ImageContentView mImageContentView;

    public WaNotificationImageItem(@NonNull Context context) {
        super(context);
    }

    @Override
    protected FrameLayout getContent() {
        // Lazy creation is required because getContent runs inside the base constructor, before
        // this class's constructor body.
        if (mImageContentView == null) {
            mImageContentView = new ImageContentView(getContext());
        }

        return mImageContentView;
    }

    @Override
    protected void onModelChanged(WaNotificationModel model) {
        super.onModelChanged(model);
        try {
            // If the data is not valid JSON or lacks "src", the JSONException is printed and no
            // call is made for the image view on this bind.
            JSONObject jsonObject = new JSONObject(model.mData);
            String url = jsonObject.getString("src");
            ne
                    .b(getContext())
                    .a(url)
                    .a(oj.SOURCE)
                    .d()
                    .a()
                    .a(mImageContentView.imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ne.a(mImageContentView.imageView);
    }

    private class ImageContentView extends FrameLayout {
        private ImageView imageView;
        private int imageSize;

        public ImageContentView(@NonNull Context context) {
            super(context);
            // The image is a fixed 84dp square; at density 2 that is 168px.
            imageSize = DimensionHelper.dipToPx(context, 84);

            imageView = new ImageView(context);
            addView(imageView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            DimensionHelper.measureExactly(imageView, imageSize, imageSize);
            // The width is the spec's size whatever its mode, and the height is always the image
            // size, so the parent's content background is the image height plus its padding.
            setMeasuredDimension(width, imageSize);
        }
    }
}
