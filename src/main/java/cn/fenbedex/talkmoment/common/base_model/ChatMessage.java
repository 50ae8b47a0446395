package cn.fenbedex.talkmoment.common.base_model;

/**
 * One message of a post's session: its type ("text", "image", "multi_image", ...), its data (the
 * text, or the pictures as JSON) and its extra data (null when it has none).
 */
public interface ChatMessage {

    String getType();

    String getData();

    String getExtraData();
}
