/*
 * Shows a video inside a chat card: the card wraps a container that sizes a VideoPlayerView to a
 * 16:9 or tall portrait frame, and setModel parses the card JSON into a FireworksWebViewModel to
 * get the URL, title, cover and orientation. A plain video URL is bound straight to the player,
 * while other types, or URLs from two listed hosts, go through MediaPlayerManager with the lego
 * id. Player events are forwarded to PlayStatistics, keyed by a feed id read from the current
 * model. play, stop, release and detachment from the window drive the player's lifecycle.
 */
package cn.fenbedex.talkmoment.chat.list.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.talkmoment.chat.data.ChatMessageData;
import cn.fenbedex.talkmoment.chat.data.FireworksWebViewModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.framework.media.MediaEventListener;
import cn.fenbedex.talkmoment.framework.media.MediaPlayerManager;
import cn.fenbedex.talkmoment.framework.media.MediaSource;
import cn.fenbedex.talkmoment.framework.media.VideoPlayerView;
import cn.fenbedex.talkmoment.framework.yang.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkState;
import unnamed.PlayStatistics;
import unnamed.SessionManager;
import unnamed.TextUtil;
import unnamed.ViewUtils;

public class WaChatCombinationVideoCard extends WaChatCombinationBasicCard implements DanmuHost {
    private VideoPlayerView mMediaView;
    /**
     * Set per model in setModel and read on every measure pass to choose the frame ratio.
     */
    private boolean mIsPortrait;
    private FireworksWebViewModel mFireworksWebViewModel;
    /**
     * Gates stop reporting: setModel clears it, and a stop event reaches PlayStatistics only while
     * it is true.
     */
    public boolean mDidStartClick;
    /**
     * Read by the player's event listener, so setModel must run before the player emits events.
     */
    private CardModel mModel;

    public WaChatCombinationVideoCard(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);
        mContentView = new MediaContainerView(context);
        this.addView(mContentView);
    }

    class MediaContainerView extends FrameLayout {

        public MediaContainerView(Context context) {
            super(context);

            mMediaView = new VideoPlayerView(context);
            mMediaView.setEventListener(new MediaEventListener() {
                @Override
                public void onEvent(int type, Object data) {
                    // Prefer the message's entity id, fall back to the lego id
                    long feedId = -1;
                    boolean needLegoId = false;
                    try {
                        long entityId;
                        if (mModel.getData() instanceof ChatMessageData) {
                            entityId = ((ChatMessageData) mModel.getData()).entityId;
                        } else {
                            entityId = -1;
                        }
                        feedId = entityId;
                        // Both -1 (data is not a ChatMessageData) and 0 count as missing and
                        // switch to the lego id; if reading the model throws, feedId stays -1.
                        needLegoId = entityId == -1 || entityId == 0;
                    } catch (Exception e) {
                    }

                    if (needLegoId) {
                        // A failure here leaves feedId at the value from the entity step.
                        try {
                            feedId = mModel.getLego().getLegoId();
                        } catch (Exception e) {
                        }
                    }

                    switch (type) {
                        case 0:
                            // The listener object itself is passed to both onPlayStart and
                            // onPlayStop, so the start and stop calls for this player use the same
                            // key.
                            PlayStatistics.getInstance().onPlayStart(this, SessionManager.getInstance().getSessionId(), feedId);
                            break;

                        case 1:
                            if (mDidStartClick) {
                                PlayStatistics.getInstance().onPlayStop(this);
                            }
                            break;
                    }
                }
            });
            addView(mMediaView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);

            if (mIsPortrait) {
                // Portrait frames are 1.77 times taller than wide, e.g. width 1080 gives
                // round(1911.6) = 1912.
                ViewUtils.measure(mMediaView, width, Math.round(width * 1.77f));
            } else {
                // width * 9 is integer math before the float divide, e.g. 1080 gives 9720 / 16f =
                // 607.5, rounded to 608.
                ViewUtils.measure(mMediaView, width, Math.round(width * 9 / 16f));
            }

            // The container takes exactly the player's height, so the ratio above fixes the
            // content height.
            setMeasuredDimension(width, mMediaView.getMeasuredHeight());
        }
    }

    private MediaContainerView mContentView;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int bottomHeight = 0;

        // The height passed here is ignored, because MediaContainerView.onMeasure derives its
        // height from the width alone.
        ViewUtils.measure(mContentView, width, height);

        height += mContentView.getMeasuredHeight();

        // The total is the video frame plus the inherited mGap spacing; bottomHeight stays 0.
        setMeasuredDimension(width, height + bottomHeight + mGap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layout(mContentView, 0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback stops whenever the card leaves the window.
        mMediaView.stopPlayback();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setModel(CardModel model) {
        super.setModel(model);

        mDidStartClick = false;

        mModel = model;

        // A parse failure returns early and leaves the player and mIsPortrait as the previous
        // model set them.
        mFireworksWebViewModel = JsonUtils.parse(FireworksWebViewModel.class, model.getJson());
        if (mFireworksWebViewModel == null) {
            return;
        }
        mFireworksWebViewModel.getWidth();
        mFireworksWebViewModel.getHeight();
        String type = mFireworksWebViewModel.getType();
        mIsPortrait = mFireworksWebViewModel.isPortrait();
        String url = mFireworksWebViewModel.getUrl();

        if (url == null) {
            // With no URL, the player is reset before returning.
            mMediaView.reset();
            return;
        }
        Logger.debug("yyy_video", "setModel " + url);
        mMediaView.setTitle(getTitle(mModel.getJson()));

        mMediaView.setDataSource(url);
        String coverImg = genCoverImg(model.getJson());

        if (coverImg != null) {

            // The cover is bound before the branch below, so it is attached in both cases; the
            // fallback branch also copies it onto the source it creates.
            mMediaView.bindSource(url, new MediaSource(url).withCover(coverImg));
        }

        // Only type "video" with a URL outside the two listed hosts is played from the URL
        // directly; everything else, including a null type, goes through MediaPlayerManager.
        if ("video".equals(type) && !url.contains("bilibili.com")&&!url.contains("http://www.miaopai.com")) {
            mMediaView.bindSource(url, new MediaSource(url).withVideoUrl(url));
        } else {
            // Requires the model to carry a lego, whose id is passed along with the URL and
            // player.
            MediaSource source = MediaPlayerManager.getInstance().createSource(url, mMediaView, false, model.getLego().getLegoId());

            if (coverImg != null) {
                source.coverUrl = coverImg;
            }
        }

    }

    private void loadImageUrl(){

    }

    public MediaContainerView getContentView() {
        return mContentView;
    }

    @Override
    public void play() {
        mMediaView.startPlayback();
    }

    /**
     * Returns "" when the JSON is malformed or has no title, so setTitle is never passed null from
     * here.
     */
    private String getTitle(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("title")) {
                return object.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * As an object, cover_img gives src, then source, and thumb replaces these when Wi-Fi is off
     * or data saver is on; as a plain value it is used as is, or null when absent.
     */
    private String genCoverImg(String json) {
        String coverImg = null;
        try {
            JSONObject object = new JSONObject(json);
            JSONObject coverImgDictionary = object.optJSONObject("cover_img");
            if (coverImgDictionary != null) {
                coverImg = coverImgDictionary.optString("src");
                if (TextUtil.isEmpty(coverImg)) {
                    coverImg = coverImgDictionary.optString("source");
                }
                if (NetworkState.getInstance().isWifiConnected()==false||NetworkState.getInstance().isDataSaverEnabled()==true) {
                    String thumb = coverImgDictionary.optString("thumb");
                    // optString returns an empty string for a missing key, so thumb replaces the
                    // cover only when it has text.
                    if (!thumb.equals("")) {
                        coverImg = thumb;
                    }
                }
            } else {
                coverImg = object.optString("cover_img", null);
            }

        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so malformed JSON yields null.
            e.printStackTrace();
        }
        return coverImg;
    }

    @Override
    public void release() {
        super.release();
        // Frees the player on top of the base card's cleanup, whereas stop only halts playback.
        mMediaView.releasePlayer();
    }

    @Override
    public void stop() {
        mMediaView.stopPlayback();
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

}
