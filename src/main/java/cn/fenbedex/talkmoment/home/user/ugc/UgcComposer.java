package cn.fenbedex.talkmoment.home.user.ugc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.danmu.ViewFinder;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.AppState;
import unnamed.EventHub;
import unnamed.LayoutUtils;
import unnamed.PromptBar;

/**
 * The composer of a new post, opened from the home screen's publish slot. Signed out, it starts
 * the sign-in instead. Without a group given it first asks which of the user's joined groups the
 * post goes to; then the post editor (WaEditUGCView) opens for that group. With a danmu container
 * attached, a post that went out flies once over that container as a danmu: its text in a bubble
 * crossing from right to left.
 */
public class UgcComposer {

    private static final long DANMU_DURATION = 6000;

    private final Context context;
    private final FansGroupModel group;
    private View danmuContainer;
    private boolean danmuAttached;

    public UgcComposer(Context context, FansGroupModel group) {
        this.context = context;
        this.group = group;
    }

    /** The view the danmu of the post flies over, once attachDanmu is called. */
    public void setDanmuCotainer(View container) {
        danmuContainer = container;
    }

    public void attachDanmu() {
        danmuAttached = danmuContainer != null;
    }

    public void show() {
        if (AppState.needsLogin(context)) {
            return;
        }
        if (group != null) {
            openEditor(group);
            return;
        }
        FansGroupManager.getInstance().fetchJoinedGroups(new PairCallback<ArrayList<FansGroupModel>, Integer>() {
            @Override
            public void onResult(ArrayList<FansGroupModel> groups, Integer count) {
                if (groups.isEmpty()) {
                    AppManager.getInstance().showToast("先加入一个圈子再发帖吧");
                    return;
                }
                chooseGroup(groups);
            }
        }, true);
    }

    /** "发到哪个圈子": one row per group; a tap opens the editor for it. */
    private void chooseGroup(ArrayList<FansGroupModel> groups) {
        final PromptBar bar = new PromptBar(context);
        bar.setMessage("发到哪个圈子");
        bar.setCancelText("取消");
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final FansGroupModel model : groups) {
            TextView row = new TextView(context);
            row.setText(model.name);
            row.setTextSize(15);
            row.setTextColor(0xff424242);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bar.dismiss();
                    openEditor(model);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutUtils.dp(44)));
        }
        bar.setContentView(list);
        bar.show();
    }

    private void openEditor(FansGroupModel model) {
        WaEditUGCView editor = new WaEditUGCView(context, model);
        if (danmuAttached) {
            // The editor tells of a post that went out; the listener goes with the editor.
            final EventHub.EventListener listener = new EventHub.EventListener() {
                @Override
                public void onEvent(Object... args) {
                    flyDanmu(((JSONObject) args[0]).optString("text"));
                }
            };
            EventHub.getInstance().register(WaEditUGCView.EVENT_PUBLISHED, listener);
            editor.setOnRemoveViewCallback(new UiTask() {
                @Override
                public void execute() {
                    EventHub.getInstance().unregister(WaEditUGCView.EVENT_PUBLISHED, listener);
                }
            });
        }
        AppManager.getInstance().showPage(editor, editor.getUGCViewCallback());
    }

    /** The bubble goes into the nearest frame holding the container, a third of the way down. */
    private void flyDanmu(String text) {
        final ViewGroup host = (ViewGroup) ViewFinder.findParent(danmuContainer, FrameLayout.class);
        if (host == null) {
            return;
        }
        final TextView danmu = new TextView(context);
        danmu.setText(text);
        danmu.setTextSize(14);
        danmu.setTextColor(Color.WHITE);
        danmu.setSingleLine();
        danmu.setPadding(LayoutUtils.dp(12), LayoutUtils.dp(4), LayoutUtils.dp(12), LayoutUtils.dp(4));
        LayoutUtils.setRoundBackground(danmu, 0x99117bfd, LayoutUtils.dp(14));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = host.getHeight() / 3;
        danmu.setTranslationX(host.getWidth());
        host.addView(danmu, params);

        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(DANMU_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float left = (Float) animation.getAnimatedValue();
                // From the right edge until the bubble has left by the left edge.
                danmu.setTranslationX(left * (host.getWidth() + danmu.getWidth()) - danmu.getWidth());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                host.removeView(danmu);
            }
        });
        animator.start();
    }
}
