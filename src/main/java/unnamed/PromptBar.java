package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.talkmoment.AppManager;

/**
 * A dialog box shown in AppManager's dialog layer: a message or a content view over a row of a
 * cancel and an action button (each shown once its text is set). Back and a tap outside cancel
 * it unless told otherwise; the buttons close it after their work unless setAutoDismiss(false).
 */
public class PromptBar extends LinearLayout {
    private final TextView messageView;
    private final LinearLayout buttonRow;
    private final TextView cancelButton;
    private final TextView actionButton;
    private final GradientDrawable background = new GradientDrawable();
    private View contentView;
    private ErrorCallback actionListener;
    private boolean autoDismiss = true;
    boolean backCancelable = true;
    boolean canceledOnTouchOutside = true;
    boolean noMask;

    public PromptBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Taps on the box stay with it and do not reach the mask behind.
        setClickable(true);
        background.setColor(0xffffffff);
        background.setCornerRadius(LayoutUtils.dp(8));
        setBackground(background);
        setPadding(0, LayoutUtils.dp(16), 0, 0);

        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setTextColor(0xff424242);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(LayoutUtils.dp(20), 0, LayoutUtils.dp(20), LayoutUtils.dp(16));
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        buttonRow = new LinearLayout(context);
        buttonRow.setVisibility(GONE);
        addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutUtils.dp(48)));
        cancelButton = addButton(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoDismiss) {
                    cancel();
                }
            }
        });
        actionButton = addButton(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onComplete(null);
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
    }

    private TextView addButton(OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setTextSize(16);
        button.setTextColor(0xff117bfd);
        button.setGravity(Gravity.CENTER);
        button.setVisibility(GONE);
        button.setOnClickListener(listener);
        buttonRow.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // A direct child, so that a subclass that lays out its content itself can place it.
        addView(view, indexOfChild(buttonRow), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
    }

    public void setActionText(String text) {
        actionButton.setText(text);
        actionButton.setVisibility(VISIBLE);
        buttonRow.setVisibility(VISIBLE);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(VISIBLE);
        buttonRow.setVisibility(VISIBLE);
    }

    public TextView getActionButton() {
        return actionButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    /** Told (with null) when the action button is tapped, unless the button got a listener of its own. */
    public void setActionListener(ErrorCallback listener) {
        actionListener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** Whether Back and a tap outside cancel it. */
    public void setCancelable(boolean cancelable) {
        backCancelable = cancelable;
        canceledOnTouchOutside = cancelable;
    }

    public void setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    /** Shows it with no dimming mask; touches outside it then reach what is below. */
    public void setNoMask(boolean noMask) {
        this.noMask = noMask;
    }

    public void setContentBg(int color) {
        background.setColor(color);
    }

    public void setContenViewPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void show() {
        AppManager.getInstance().showDialog(this, null);
    }

    public void dismiss() {
        DialogLayer layer = getLayer();
        if (layer != null) {
            layer.dismiss(this, false);
        }
    }

    private void cancel() {
        DialogLayer layer = getLayer();
        if (layer != null) {
            layer.dismiss(this, true);
        }
    }

    private DialogLayer getLayer() {
        ViewGroup slot = (ViewGroup) getParent();
        return slot != null && slot.getParent() instanceof DialogLayer ? (DialogLayer) slot.getParent() : null;
    }
}
