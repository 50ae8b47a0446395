/*
 * Holds one feed card: list metadata plus rawContent, which parseItems expands into ChatCardItem
 * entries. Parsing runs in a fixed order. ChatParser drafts become items, web_url videos are
 * queued for preloading, an image may be folded into a news item as its cover, and every item is
 * then stamped with the card's groupId, read flag and shared state object. For TimedSortable
 * ordering, timestamp serves as both the time and the sort value. clone and copy are shallow, so
 * copies share items, stateRef and the other object fields.
 */
package cn.fenbedex.talkmoment.common;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;
import cn.fenbedex.talkmoment.common.base_model.ChatCardItem;
import cn.fenbedex.talkmoment.common.base_model.ChatItemState;
import cn.fenbedex.talkmoment.common.base_model.ChatMessage;
import cn.fenbedex.talkmoment.common.base_model.ChatMessageDraft;
import cn.fenbedex.talkmoment.common.base_model.ChatParser;
import cn.fenbedex.talkmoment.common.base_model.FireworksWebViewModel;
import cn.fenbedex.talkmoment.common.base_model.ImageListParser;
import cn.fenbedex.talkmoment.framework.media.MediaPlaybackManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCardModel implements TimedSortable, Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long groupId = 0;

    public long likeCount;
    public long roomId = 0;
    public long timestamp;
    public boolean deleted;

    public int count = 0;
    public boolean read;
    public String source = "";
    public String filter = "*";
    public String label = "";
    public boolean favorite = false;
    public long sortIndex = 0;
    public long updateTime;
    public String title;
    public String summary;

    public boolean loaded = false;

    public String rawContent;

    public ArrayList<ChatMessage> items;

    /**
     * One state object serves the whole card: parseItems hands this same instance to every item,
     * so a change made through one item is seen by all.
     */
    public ChatItemState stateRef = new ChatItemState();

    public JSONObject extraJson;

    public String subtitle;

    public WaUserInfoModel author;
    public boolean pinned;

    public FeedCardModel() {
    }

    public void parseItems() {


        // Each call replaces items with a fresh list built from rawContent.
        items = new ArrayList<>();
        ArrayList<ChatMessageDraft> drafts = ChatParser.parse(rawContent);

        for (int i = 0; i < drafts.size(); i++) {
            ChatMessageDraft draft = drafts.get(i);
            ChatCardItem item = new ChatCardItem(draft);

            if ("video".equals(item.getType())) {
                // Anything that goes wrong here, such as a data model of another class or a null
                // mType, is swallowed so the item is still added.
                try {
                    final FireworksWebViewModel webModel = (FireworksWebViewModel) item.getDataModel();
                    if (webModel.mType.equals("web_url")) {
                        AppManager.getInstance().post(new UiTask() {
                            @Override
                            public void execute() {
                                // groupId is read when the task runs, not when it is posted.
                                MediaPlaybackManager.getInstance().preload(webModel.mSource, null, true, groupId);

                            }
                        });

                    }
                    Logger.debug("jdoe:" + webModel);
                } catch (Exception e) {
                }
            }

            items.add(item);
        }
        // With no drafts, items stays an empty list and no state is stamped.
        if (items.size() == 0) return;

        promoteCoverImage();
        for (int i = 0, count = items.size(); i < count; i++) {
            ChatCardItem item = (ChatCardItem) items.get(i);
            item.groupId = groupId;
            item.read = read;
            // The setters get the same values on every pass, so the result is one stateRef
            // carrying the card's groupId and sortIndex.
            stateRef.setGroupId(groupId);
            stateRef.setSortIndex(sortIndex);
            item.itemState = stateRef;
        }
    }

    // Uses the first image item as the cover of a news item that has none, and drops that image item
    private void promoteCoverImage() {
        // The scan visits news items in order, and the first one that already has a cover ends it.
        // Otherwise the first image or multi_image item anywhere in the list supplies its first
        // image URL. For [news, text, image] the result is [news with cover_img {"src": url},
        // text]. A JSONException is printed and the scan moves on to the next news item.
        if (items.size() <= 1) return;

        for (int i = 0; i < items.size(); i++) {
            ChatCardItem item = (ChatCardItem) items.get(i);
            if (!item.type.equals("news")) continue;

            try {
                JSONObject json = new JSONObject(item.getData());

                // One news item that already has a cover stops the whole scan, even if later news
                // items lack one.
                if (json.optJSONObject("cover_img") != null) return;

                for (int j = 0; j < items.size(); j++) {
                    ChatCardItem imgItem = (ChatCardItem) items.get(j);

                    if (!imgItem.type.equals("multi_image") && !imgItem.type.equals("image")) {
                        continue;
                    }

                    ImageListParser parser = new ImageListParser(imgItem.getData());
                    String src = parser.getImageUrl(0, true);
                    JSONObject targetObject = new JSONObject();
                    targetObject.put("src", src);

                    json.put("cover_img", targetObject);
                    item.setData(json.toString());
                    // Removing and then returning at once keeps both loop indexes from going
                    // stale.
                    items.remove(imgItem);
                    return; // 找到就跳出
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return rawContent;
    }

    @Override
    public long getTime() {
        return timestamp;
    }

    @Override
    public long getSortValue() {
        return timestamp;
    }

    public FeedCardModel copy() {
        FeedCardModel model = null;
        try {
            // The class implements Cloneable, so Object.clone does not throw here and model is a
            // field-by-field copy.
            model = (FeedCardModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }
}
