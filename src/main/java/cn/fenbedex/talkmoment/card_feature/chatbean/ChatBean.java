package cn.fenbedex.talkmoment.card_feature.chatbean;

/**
 * One of the user's chat beans (聊豆), as ChatBeanManager's listeners are told of them.
 */
public class ChatBean {
}
