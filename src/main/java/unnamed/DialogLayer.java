package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The top layer: PromptBars, each centred over a dimming mask (none with setNoMask), the latest
 * on top. A bar with a mask holds every touch; a tap on the mask cancels it if it allows that.
 */
public class DialogLayer extends FrameLayout {
    private final ArrayList<PromptBar> bars = new ArrayList<>();
    private final ArrayList<PopupCallbacks.Listener> listeners = new ArrayList<>();

    public DialogLayer(Context context) {
        super(context);
    }

    public void show(final PromptBar bar, PopupCallbacks.Listener listener) {
        FrameLayout slot = new FrameLayout(getContext());
        if (!bar.noMask) {
            slot.setBackgroundColor(0x99000000);
            slot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bar.canceledOnTouchOutside) {
                        dismiss(bar, true);
                    }
                }
            });
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = params.rightMargin = LayoutUtils.dp(40);
        slot.addView(bar, params);
        addView(slot);
        bars.add(bar);
        listeners.add(listener);
        if (listener != null) {
            listener.onShow();
        }
    }

    /** Takes the bar away (nothing if it is not shown); cancelled tells its listener so first. */
    void dismiss(PromptBar bar, boolean cancelled) {
        int index = bars.indexOf(bar);
        if (index < 0) {
            return;
        }
        bars.remove(index);
        PopupCallbacks.Listener listener = listeners.remove(index);
        ViewGroup slot = (ViewGroup) bar.getParent();
        slot.removeView(bar);
        removeView(slot);
        if (listener != null) {
            if (cancelled) {
                listener.onCancel();
            }
            listener.onRemove();
        }
    }

    public void dismissTop() {
        if (!bars.isEmpty()) {
            dismiss(bars.get(bars.size() - 1), false);
        }
    }

    public void dismissAll() {
        while (!bars.isEmpty()) {
            dismiss(bars.get(bars.size() - 1), false);
        }
    }

    /** Back goes to the top bar, which leaves if it is back-cancelable; false when none is shown. */
    public boolean onBackPressed() {
        if (bars.isEmpty()) {
            return false;
        }
        PromptBar top = bars.get(bars.size() - 1);
        if (top.backCancelable) {
            dismiss(top, true);
        }
        return true;
    }
}
