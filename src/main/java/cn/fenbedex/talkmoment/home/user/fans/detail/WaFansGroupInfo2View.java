/*
 * Builds one 56dp row per entry of TYPES, using the label and icon at the same index, and keeps
 * the choice in privacyType, starting from the group's privacy value. update colours the chosen
 * row blue and the others grey, and hides the unchosen rows until options are shown.
 * getPrivacyType returns the current choice.
 */
package cn.fenbedex.talkmoment.home.user.fans.detail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

import unnamed.LayoutUtils;

/**
 * A group's privacy: one row per kind (公开, 可见, 私密), the group's own kind marked. Only that
 * row shows until showPrivacyOptions, after which a tap on a row chooses its kind.
 */
public class WaFansGroupInfo2View extends LinearLayout {

    /**
     * TYPES, LABELS and ICONS are read by the same index, so all three must keep the same length
     * and order.
     */
    private static final String[] TYPES = {"PUBLIC", "PRIVATE", "INVISIBLE"};
    private static final String[] LABELS = {"公开", "可见", "私密"};
    private static final int[] ICONS = {R.drawable.privacy_public, R.drawable.privacy_invisible, R.drawable.privacy_private};

    private final TextView[] rows = new TextView[TYPES.length];
    private String privacyType;
    private boolean optionsShown;

    public WaFansGroupInfo2View(Context context, FansGroupModel group) {
        super(context);
        setOrientation(VERTICAL);
        // If the group's value matches none of TYPES, no row is chosen, and before
        // showPrivacyOptions every row is hidden.
        privacyType = group.privacy;
        for (int i = 0; i < TYPES.length; i++) {
            final String type = TYPES[i];
            TextView row = new TextView(context);
            row.setText(LABELS[i]);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(ICONS[i], 0, 0, 0);
            row.setCompoundDrawablePadding(LayoutUtils.dp(12));
            row.setPadding(LayoutUtils.dp(16), 0, LayoutUtils.dp(16), 0);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until showPrivacyOptions has run.
                    if (optionsShown) {
                        privacyType = type;
                        update();
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(56)));
            rows[i] = row;
        }
        update();
    }

    public void showPrivacyOptions() {
        // One-way: nothing in the view hides the options again.
        optionsShown = true;
        update();
    }

    public String getPrivacyType() {
        return privacyType;
    }

    private void update() {
        for (int i = 0; i < TYPES.length; i++) {
            boolean chosen = TYPES[i].equals(privacyType);
            rows[i].setTextColor(chosen ? 0xff117bfd : 0xff808080);
            // Example: with privacy "PUBLIC" and options hidden, only the 公开 row shows. After
            // showPrivacyOptions all three rows show, and 公开 stays blue.
            rows[i].setVisibility(chosen || optionsShown ? VISIBLE : GONE);
        }
    }
}
