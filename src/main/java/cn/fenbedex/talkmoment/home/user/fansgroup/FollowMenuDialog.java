/*
 * Pops up a two-row menu for one fan group: a special-follow toggle and a leave button, separated
 * by a thin divider. The dialog measures FollowMenuContent as its only content and places it at
 * its own top-left. Each button calls FansGroupManager and closes the menu when the reply arrives.
 * A non-null reply also shows a toast and notifies refreshListener and the FollowMenuListener.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

import unnamed.LayoutUtils;
import unnamed.PromptBar;

/**
 * Menu for toggling the special follow of a fan group or leaving it.
 */

public class FollowMenuDialog extends PromptBar {
    private FollowMenuContent menuContent;
    private FansGroupModel groupInfo;

    private final int itemHeight;

    private ResultCallback2 refreshListener;

    public FollowMenuDialog(Context context, FansGroupModel groupInfo) {
        super(context);
        // groupInfo must be assigned before FollowMenuContent is built, because that constructor
        // reads groupInfo.specialFollowed to choose the follow label.
        this.groupInfo = groupInfo;
        this.itemHeight = LayoutUtils.dp(50);
        menuContent = new FollowMenuContent(context);
        this.setContentView(menuContent);
        // With auto-dismiss off, the button callbacks below call dismiss themselves once the
        // manager replies.
        setAutoDismiss(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wm = MeasureSpec.getSize(widthMeasureSpec);
        int hm = MeasureSpec.getSize(heightMeasureSpec);

        // Only the sizes from the specs are passed on; the content sets a fixed size, so the
        // dialog takes exactly the content's measured size.
        LayoutUtils.measureView(menuContent, wm, hm);
        setMeasuredDimension(menuContent.getMeasuredWidth(), menuContent.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LayoutUtils.layoutView(menuContent, 0, 0);
    }

    public void setOnRefreashListaner(ResultCallback2 listener) {
        this.refreshListener = listener;
    }

    public void setOnShowStickAlertViewListener(FollowMenuListener listener){
        this.stickAlertListener = listener;
    }

    private FollowMenuListener stickAlertListener;

    /**
     * Lets the caller veto a follow toggle and be told about successful follow changes and leaves.
     */
    interface FollowMenuListener {
        /**
         * A false return makes the follow button do nothing.
         */
        boolean shouldShowStickAlert(FansGroupModel groupInfo);
        void onFollowChanged(FansGroupModel groupInfo);
        void onQuitGroup(FansGroupModel groupInfo);
    }

    class FollowMenuContent extends ViewGroup {
        private TextView followButton;
        private View divider;
        private TextView quitButton;

        private int paddingHorizontal;
        private int paddingVertical;


        public FollowMenuContent(Context context) {
            super(context);

            setBackgroundResource(R.drawable.prompt_text_bk);

            paddingHorizontal = LayoutUtils.dp(16);
            paddingVertical = LayoutUtils.dp(8);

            // The label reflects the follow state when the menu is built; this class does not
            // change it later.
            String title = groupInfo.specialFollowed ? "\u53d6\u6d88\u7279\u522b\u5173\u6ce8" : "\u7279\u522b\u5173\u6ce8";

            followButton = new TextView(context);
            followButton.setTextColor(0xff424242);
            followButton.setTextSize(15);
            followButton.setGravity(Gravity.CENTER);
            followButton.setText(title);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the toggle always proceeds; with one, it proceeds only
                    // when shouldShowStickAlert returns true.
                    if(stickAlertListener == null || stickAlertListener.shouldShowStickAlert(groupInfo)){
                        // Passes the follow state before the toggle together with the group id.
                        FansGroupManager.getInstance().toggleSpecialFollow(groupInfo.specialFollowed, groupInfo.id, new ResultCallback2() {
                            @Override
                            public void onResult(Object o) {

                                // The menu closes on every reply; a null reply counts as failure
                                // and stops here with no toast and no notifications.
                                FollowMenuDialog.this.dismiss();
                                if (o == null) {
                                    return;
                                }

                                // The toast text comes from groupInfo.specialFollowed as it reads
                                // when the reply arrives.
                                String tips = groupInfo.specialFollowed ? "\u53d6\u6d88\u7279\u522b\u5173\u6ce8\u6210\u529f" : "\u7279\u522b\u5173\u6ce8\u6210\u529f";
                                AppManager.getInstance().showToast(tips);
                                if (refreshListener != null) {
                                    refreshListener.onResult(true);
                                }
                                if(stickAlertListener != null){
                                    stickAlertListener.onFollowChanged(groupInfo);
                                }

                            }
                        });
                    }
                }
            });
            addView(followButton);

            divider = new View(context);
            divider.setBackgroundColor(0xffe5e5e5);
            addView(divider);

            quitButton = new TextView(context);
            quitButton.setTextColor(0xff424242);
            quitButton.setTextSize(15);
            quitButton.setGravity(Gravity.CENTER);
            quitButton.setText("\u9000\u51fa\u5708\u5b50");
            quitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving does not consult the listener; as with the follow button, the menu
                    // closes on any reply, and only a non-null reply brings the toast and
                    // notifications.
                    FansGroupManager.getInstance().quitGroup(groupInfo.id, new ResultCallback2() {
                        @Override
                        public void onResult(Object o) {
                            FollowMenuDialog.this.dismiss();
                            if (o != null) {
                                AppManager.getInstance().showToast("\u9000\u51fa\u6210\u529f");
                                if (refreshListener != null) {
                                    refreshListener.onResult(true);
                                }
                                if(stickAlertListener != null){
                                    stickAlertListener.onQuitGroup(groupInfo);
                                }
                            }
                        }
                    });
                }
            });
            addView(quitButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size ignores the specs: 296dp wide and two rows plus a 1px divider high; if
            // dp(50) gives 150px, the height is 2 * 150 + 1 = 301px.
            int wm = LayoutUtils.dp(296);

            LayoutUtils.measureView(followButton, wm, itemHeight);
            // The divider is 32dp narrower than the menu, 16dp on each side: 296 - 32 = 264dp.
            LayoutUtils.measureView(divider, wm - paddingHorizontal * 2, 1);
            LayoutUtils.measureView(quitButton, wm, itemHeight);

            setMeasuredDimension(wm, itemHeight * 2 + 1);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Stacks the rows from the top, each offset taken from the measured height of the view
            // above; only the divider is inset by paddingHorizontal from the left.
            int top2 = 0;
            LayoutUtils.layoutView(followButton, 0, top2);
            top2 += followButton.getMeasuredHeight();
            LayoutUtils.layoutView(divider, paddingHorizontal, top2);
            top2 += divider.getMeasuredHeight();
            LayoutUtils.layoutView(quitButton, 0, top2);
        }
    }
}
