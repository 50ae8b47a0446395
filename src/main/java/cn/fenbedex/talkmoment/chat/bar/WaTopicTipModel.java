package cn.fenbedex.talkmoment.chat.bar;

/**
 * A topic as a suggestion names it: the topic and the text shown for it.
 */
public class WaTopicTipModel {

    private final String topic;
    private final String text;

    public WaTopicTipModel(String topic, String text) {
        this.topic = topic;
        this.text = text;
    }

    public String getTopic() {
        return topic;
    }

    public String getText() {
        return text;
    }
}
