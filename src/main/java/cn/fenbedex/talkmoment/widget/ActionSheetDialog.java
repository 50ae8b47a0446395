/*
 * Shows a bottom action sheet as a dialog over a dimmed backdrop. ActionSheetDialogBuilder fills
 * an ActionSheetParams, and create builds an ActionSheetView from it and installs the view through
 * setContentView, which also ties the sheet's cancel button to the dialog's animated dismiss. show
 * and dismiss both animate for 300 ms: the backdrop alpha runs between 0 and 153, and the content
 * slides between the screen bottom and its resting place. setContentView must run before show or
 * dismiss, because both start an animation on contentView.
 */
package cn.fenbedex.talkmoment.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDialog;
import unnamed.LayoutUtils;

/**
 * 对话框
 */

public class ActionSheetDialog extends BaseDialog {

    /**
     * The builder copies ActionSheetParams.dismissOnTouch into this field, so it stays true unless
     * setTouchDismiss changes it.
     */
    protected boolean touchDismiss = true;

    protected View contentView;

    public interface OnItemClickListener {

        /**
         * position and id both receive the option's index in ActionSheetParams.options, not its
         * index among the sheet's child views, which also include the title and the dividers.
         */
        public void onItemClick(String select, int position, int id);
    }

    public interface OnDismissListener {

        public void onDismiss();
    }

    public static class ActionSheetParams {

        /**
         * A null or empty title leaves out the title row and its divider; the empty string also
         * leaves the first option without a click listener.
         */
        public String title;   //标题

        public List<String> options = new ArrayList<>();    //选项

        public OnItemClickListener listener;

        public boolean dismissOnTouch = true;

        /**
         * The option whose text equals this value is drawn in red; null options never match.
         */
        public String selected = "";

    }


    public static class ActionSheetDialogBuilder {

        /**
         * ActionSheetView keeps this same object and reads params.listener at tap time, so a
         * listener set after create still receives clicks.
         */
        public ActionSheetDialog.ActionSheetParams params = new ActionSheetDialog.ActionSheetParams();

        public ActionSheetDialog.ActionSheetDialogBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public ActionSheetDialog.ActionSheetDialogBuilder setOptions(List<String> options) {
            params.options = options;
            return this;
        }

        public ActionSheetDialog.ActionSheetDialogBuilder setDismissOnTouch(boolean dismissOnTouch) {
            params.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public ActionSheetDialog.ActionSheetDialogBuilder setListener(ActionSheetDialog.OnItemClickListener listener) {
            params.listener = listener;
            return this;
        }

        public ActionSheetDialog.ActionSheetDialogBuilder setSelected(String selected) {
            params.selected = selected;
            return this;
        }

        /**
         * The view is built before the dialog and passed through setContentView, so its cancel
         * button is wired to the animated dismiss.
         */
        public ActionSheetDialog create(Context context) {
            ActionSheetView view = new ActionSheetView(context, params);
            ActionSheetDialog dialog = new ActionSheetDialog(context);

            dialog.setContentView(view);
            dialog.setTouchDismiss(params.dismissOnTouch);

            return dialog;
        }
    }

    private ActionSheetDialog.OnDismissListener dismissListener;

    public ActionSheetDialog(@NonNull Context context) {
        super(context);
    }

    public void setTouchDismiss(boolean touchDismiss) {
        this.touchDismiss = touchDismiss;
    }

    @Override public void onCancel() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override public void setContentView(View contentView) {
        if (contentView instanceof ActionSheetView) {
            ((ActionSheetView) contentView).addCancelCallback(new ActionSheetView.OnCancelListener() {
                @Override public void onCancel() {
                    dismiss();
                }
            });
        }

        this.contentView = contentView;
        super.setContentView(contentView);
    }

    @Override public void show() {
        super.show();
        // An alpha of 153 out of 255 gives black at about 60% opacity; each animation frame
        // applies the next alpha value.
        ValueAnimator mask = ValueAnimator.ofInt(0, 153);
        mask.setDuration(300);
        mask.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setBackgroundColor(Color.argb((Integer) valueAnimator.getAnimatedValue(), 0, 0, 0));
            }
        });
        mask.start();

        // The content starts one screen height below its laid-out position and rises to zero
        // offset over the same 300 ms as the fade.
        TranslateAnimation contentSlideUp = new TranslateAnimation(0, 0, LayoutUtils.screenHeight(), 0);
        contentSlideUp.setDuration(300);
        this.contentView.startAnimation(contentSlideUp);
    }

    @Override public void dismiss() {
        ValueAnimator mask = ValueAnimator.ofInt(153, 0);
        mask.setDuration(300);
        mask.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setBackgroundColor(Color.argb((Integer) valueAnimator.getAnimatedValue(), 0, 0, 0));
            }
        });
        mask.start();


        TranslateAnimation contentSlideDown = new TranslateAnimation(0, 0, 0, LayoutUtils.screenHeight());
        contentSlideDown.setDuration(300);
        contentSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                // The real dismiss runs only after the slide-down ends, so the dialog stays on
                // screen until the sheet has left it.
                ActionSheetDialog.super.dismiss();
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        this.contentView.startAnimation(contentSlideDown);
    }

    /**
     * When the content is some other view, this returns a fresh sheet built from default params,
     * and that sheet is never attached to this dialog.
     */
    public ActionSheetView getContentView() {
        if (this.contentView instanceof ActionSheetView) {
            return (ActionSheetView) this.contentView;
        } else {
            return new ActionSheetView(getContext(), new ActionSheetParams());
        }
    }

    public void setOnDismissListener(ActionSheetDialog.OnDismissListener listener) {
        this.dismissListener = listener;
    }

}
