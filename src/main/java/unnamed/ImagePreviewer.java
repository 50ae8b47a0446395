/*
 * show builds a black full-screen page holding a ViewPager and pushes it onto AppManager's page
 * stack. The adapter makes an ImageView for each picture when the pager asks for it, loads it with
 * Glide, and removes it when the pager drops it. A tap on any picture calls AppManager.goBack.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.common.base_model.ImageListParser;

/**
 * Shows pictures full screen on black, one a page, swiped sideways; a tap closes the preview.
 */
public class ImagePreviewer {
    /**
     * Made on the first getInstance call and kept; it holds no other state, since each show builds
     * its own page.
     */
    private static ImagePreviewer instance;

    public static ImagePreviewer getInstance() {
        if (instance == null) {
            instance = new ImagePreviewer();
        }
        return instance;
    }

    public void show(final ImageListParser images) {
        // The views are built on AppManager's activity, not on a context from the caller.
        Context context = AppManager.getInstance().activity;
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView that instantiateItem returns, so
                // comparing identity is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // FIT_CENTER shows the whole picture scaled to fit, with black around it where the
                // shapes differ.
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManager.getInstance().goBack();
                    }
                });
                // Loads the source at this position from the list through Glide, into this page's
                // view.
                Glide.with(container.getContext()).load(images.getSrc(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing the view here lets the pager drop pages that have moved off screen.
                container.removeView((View) object);
            }
        });
        page.addView(pager);
        // Pushed with a null listener, so no owner is told when the preview is shown or leaves.
        AppManager.getInstance().pushPage(page, null);
    }
}
