/*
 * Post cards pass each tap here as a type and an object, and the listener routes it. Reports go to
 * ChatActionManager, collect toggles go to ChatActionManager, and opens go to FansGroupManager.
 * The post model's collected flag changes only after a non-null answer comes back, and a toast
 * then tells the user.
 */
package cn.fenbedex.talkmoment.group;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.list.ChatActionManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;

import unnamed.PostModel;

/**
 * The listener of the post lists whose cards show their actions (the home feeds, search's post
 * section). Type 21 reports the post, 24 toggles its collected state and 1 opens it; any other
 * type is ignored.
 */
public class PostStreamListener extends StreamEventListener {

    public PostStreamListener() {
        enabled = true;
    }

    @Override
    public void onEvent(int type, Object object) {
        if (type == 21) {
            // The object must be a Long id here; any other class throws ClassCastException.
            ChatActionManager.getInstance().report((Long) object, new ChatActionManager.ActionCallback() {
                @Override
                public void onSuccess() {
                    AppManager.getInstance().showTip("举报成功");
                }
            });
        } else if (type == 24) {
            final PostModel postModel = (PostModel) object;
            final Long postId = postModel.id;
            // This is read before the request, so the callback flips from the state the user
            // tapped on, not from whatever the model holds when the answer arrives.
            final boolean isCollected = postModel.status.isCollected();
            ChatActionManager.getInstance().toggleCollect(postId, isCollected, new ResultCallback2() {
                @Override
                public void onResult(Object result) {
                    // A null result leaves the flag unchanged and shows no toast.
                    if (result == null) {
                        return;
                    }
                    String hint = "收藏成功";
                    // For example, a post that was collected is set to uncollected and the toast
                    // reads 取消收藏成功.
                    if (isCollected) {
                        postModel.status.setCollected(false);
                        hint = "取消收藏成功";
                    } else {
                        postModel.status.setCollected(true);
                    }
                    AppManager.getInstance().showToast(hint);
                }
            });
        } else if (type == 1) {
            // This opens the post's own page, which shows its card without the actions.
            FansGroupManager.getInstance().openPost((PostModel) object);
        }
    }
}
