/*
 * Shows one discovery banner as an image of a fixed 300×160 dp size. The picture loads when the
 * view is attached to a window, and a tap logs an analytics event and opens the banner's link. The
 * base class stores the model and onModelChanged does nothing, so the image comes only from
 * whatever model is set when onAttachedToWindow runs.
 */
package cn.fenbedex.talkmoment.card_feature.discovery.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ActionRouter;
import unnamed.Analytics;
import unnamed.DimensionHelper;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;
import unnamed.RoundedTransformation;
import unnamed.UserSession;

public class WaBannerItem extends WaBaseRecycleItem<BannerModel> {
    private ImageView mImageView;
    private int mCorner;
    private int mHeight;
    private int mWidth;
    private Context mApplicationContext;

    public WaBannerItem(@NonNull Context context) {
        super(context);

        // The dp sizes are converted once here, and onMeasure reuses them, so every banner has the
        // same pixel size whatever its parent offers.
        mCorner = DimensionHelper.dpToPx(context,16);
        mHeight = DimensionHelper.dpToPx(context,160);
        mWidth = DimensionHelper.dpToPx(context,300);
        mApplicationContext = context.getApplicationContext();

        mImageView = new ImageView(context);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // link is null when no model is set, and the check below then ignores the tap.
                String link = mModel != null ? mModel.link : null;

                if (mModel != null && !KeyboardUtils.isEmpty(link)){
                    Analytics.getInstance().onEvent(getContext(),"explore_banner",link);

                    // Photographer sign-up links are opened for the current user
                    if (link.startsWith("http://www.app.example/SignPhotoerOne/?uid=")){
                        // Whatever follows the prefix in the stored link is dropped and replaced
                        // by the session's uid.
                        link = "http://www.app.example/SignPhotoerOne/?uid=" + UserSession.getInstance().getUid();
                    }

                    AppManager.getInstance().openUrl(link, (ActionRouter.Callback) null);
                }
            }
        });
        addView(mImageView);
    }

    @Override
    public void setModel(BannerModel model) {
        super.setModel(model);
    }

    @Override
    protected void onModelChanged(BannerModel bannerModel) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mModel == null){
            return;
        }

        // The image is centre-cropped and then given rounded corners, and the transformed result
        // is cached on disk. With no model the view keeps whatever image it had.
        ImageLoader.with(getContext())
                .load(mModel.imageUrl)
                .asBitmap()
                .centerCrop()
                .transform(new RoundedTransformation(mApplicationContext))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(mImageView);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Both measure specs are ignored: the view always reports its fixed size and sizes its
        // child to match.
        setMeasuredDimension(mWidth,mHeight);
        DimensionHelper.setSize(mImageView,mWidth, mHeight);
    }
}
