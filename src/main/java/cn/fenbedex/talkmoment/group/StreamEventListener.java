package cn.fenbedex.talkmoment.group;

/**
 * What the post cards of a stream report to the page that lists them: an event type and its
 * object. 1 opens the post (a PostModel), 21 reports it (its Long id), 24 collects it or takes it
 * back (a PostModel). Each page handles the types it knows and ignores the rest.
 */
public abstract class StreamEventListener {

    /**
     * The cards show their actions and report taps only while this is true.
     */
    public boolean enabled;

    /**
     * Set by the page of random posts (RandomPostView): its stream holds random posts that are not
     * audited yet.
     */
    public boolean randomPostMode;
    public boolean unauditMode;

    public abstract void onEvent(int type, Object object);
}
