package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;

import cn.fenbedex.talkmoment.AppManager;

import unnamed.StatusBarUtils;

public class StatusBarCoordinatorLayout extends CoordinatorLayout {
    protected StatusBarCoordinatorLayout(Context context) {
        super(context);
        }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // -16777216 is 0xFF000000 (opaque black), set while this layout is attached.
        StatusBarUtils.setStatusBarColor(AppManager.activity, -16777216);
        }

    @Override
    public void onDetachedFromWindow() {
        // -1 is 0xFFFFFFFF (opaque white). It is set on detach whatever colour the bar had before
        // attach.
        StatusBarUtils.setStatusBarColor(AppManager.activity, -1);
        super.onDetachedFromWindow();
        }
    }
