/*
 * Builds a fixed vertical column in code (a title bar across the top, a picture box below it, then
 * a count line), and setModel fills all three from one ChatEggModel. A later setModel call
 * overwrites the title, picture and text, so one view can show another egg.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.fenbedex.talkmoment.widget.TitleBar;

/** A chat egg's page: its name above its picture and how many of it the user has. */
public class ChatEggDetailView extends LinearLayout {
    private final TitleBar titleBar;

    private final ImageView imageView;

    private final TextView countView;

    public ChatEggDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        imageView = new ImageView(context);
        // The picture gets a fixed 120 by 160 dp box, set 40 dp below the title bar, whatever the
        // size of the image loaded into it.
        LayoutParams imageParams = new LayoutParams(LayoutUtils.dp(120), LayoutUtils.dp(160));
        imageParams.topMargin = LayoutUtils.dp(40);
        addView(imageView, imageParams);

        countView = new TextView(context);
        countView.setTextSize(16);
        countView.setTextColor(0xffb24d21);
        countView.setPadding(0, LayoutUtils.dp(16), 0, 0);
        addView(countView);
    }

    public void setModel(ChatEggModel model) {
        titleBar.setTitle(model.getName());
        Glide.with(getContext()).load(model.getImageUrl()).into(imageView);
        // A count of 3 reads "x3"; a count missing from the JSON is 0 through optInt, so it reads
        // "x0".
        countView.setText("x" + model.getCount());
    }
}
