package cn.fenbedex.talkmoment.home.user.fans.detail.auditor;

/** What a seat's action button reports to its panel: the item id and what was acted on. */
public interface ActionBridge {

    void onAction(int id, Object data);
}
