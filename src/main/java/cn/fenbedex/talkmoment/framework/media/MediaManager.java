package cn.fenbedex.talkmoment.framework.media;

/**
 * The one place the app's media plays, so that leaving a tab or opening another page can stop it.
 * Nothing in the app plays media (the video cards are not in it), so there is nothing to stop
 * yet.
 */
public class MediaManager {

    private static final MediaManager instance = new MediaManager();

    public static MediaManager getInstance() {
        return instance;
    }

    public void stopPlaying() {
    }
}
