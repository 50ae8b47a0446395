package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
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
        // The bar is black while this layout is attached.
        StatusBarUtils.setStatusBarColor(AppManager.activity, Color.BLACK);
        }

    @Override
    public void onDetachedFromWindow() {
        // White is set on detach whatever colour the bar had before attach.
        StatusBarUtils.setStatusBarColor(AppManager.activity, Color.WHITE);
        super.onDetachedFromWindow();
        }
    }
