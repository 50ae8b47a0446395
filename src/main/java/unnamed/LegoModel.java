package unnamed;

import java.util.ArrayList;

import cn.fenbedex.talkmoment.common.base_model.ChatMessage;

/**
 * A post ("lego") as a session of messages: its text and its pictures. imageLoaded tells that a
 * cell has shown its picture.
 */
public class LegoModel {
    public static class Session {
        public ArrayList<ChatMessage> messages = new ArrayList<>();
    }

    public static class Message implements ChatMessage {
        private final String type;
        private final String data;
        private final String extraData;

        public Message(String type, String data, String extraData) {
            this.type = type;
            this.data = data;
            this.extraData = extraData;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getData() {
            return data;
        }

        @Override
        public String getExtraData() {
            return extraData;
        }
    }

    public long legoId;
    public Session session = new Session();
    public boolean imageLoaded;
}
