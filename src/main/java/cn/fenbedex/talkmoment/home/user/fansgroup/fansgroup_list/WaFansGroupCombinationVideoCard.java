/*
 * Shows a fan-group chat card whose model JSON describes a video, with a cover image, a centred
 * play button and a bottom progress bar laid over a media view. onModelChanged parses the model,
 * points the media view at the URL and supplies a cover, either from the JSON or from a media
 * lookup. When a lookup finds a cover that the JSON lacks, the card writes it back into the JSON,
 * saves it and may post it to a server. Taps route through PlayView.startPlay to MediaManager. The
 * media view's state callbacks switch the overlays, and its progress callbacks drive the
 * remaining-time text.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup.fansgroup_list;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.sqlite.DbException;
import cn.fenbedex.talkmoment.AppUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.data.ChatDataItem;
import cn.fenbedex.talkmoment.chat.data.FireworksWebViewModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.framework.media.CoverImageView;
import cn.fenbedex.talkmoment.framework.media.MediaFindListener;
import cn.fenbedex.talkmoment.framework.media.MediaInfo;
import cn.fenbedex.talkmoment.framework.media.MediaLoader;
import cn.fenbedex.talkmoment.framework.media.MediaManager;
import cn.fenbedex.talkmoment.framework.media.MediaPlayListener;
import cn.fenbedex.talkmoment.framework.media.MediaView;
import cn.fenbedex.talkmoment.framework.media.PlayButton;
import cn.fenbedex.talkmoment.framework.media.PlaybackHooks;
import cn.fenbedex.talkmoment.framework.media.ProgressView;
import cn.fenbedex.talkmoment.framework.yang.json.JsonHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatItemHolder;
import unnamed.DimensionHelper;
import unnamed.KeyboardUtils;
import unnamed.AppConfig;
import unnamed.NetworkCallbacks;
import unnamed.na;
import unnamed.ne;
import unnamed.oj;
import unnamed.rt;
import unnamed.tt;
import unnamed.un;

/**
 * 融合视频卡片
 */
public class WaFansGroupCombinationVideoCard extends WaFansGroupCombinationBasicCard{

    /**
     * Created inside ContentView's constructor rather than here, so it is non-null once the outer
     * constructor has returned.
     */
    private PlayView mPlayView;
    private MediaView mMediaView;
    private final ContentView mContentView;
    private String mTag;
    private String mUrl;
    private FireworksWebViewModel mFireworksWebViewModel;
    /**
     * Remembers whether the clip length needs an hours field, so every later formatTime call keeps
     * the same "HH:mm:ss" or "mm:ss" shape.
     */
    private boolean mHasHour = false;
    public WaFansGroupCombinationVideoCard(@NonNull Context context) {
        super(context);
        mContentView=new ContentView(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured with a zero height spec because ContentView works out its own
        // height from the width; the card takes that height unchanged.
        int w=MeasureSpec.getSize(widthMeasureSpec);
        DimensionHelper.measure(mContentView,w,0);
        setMeasuredDimension(w,mContentView.getMeasuredHeight()+0);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DimensionHelper.place(mContentView,0,0);
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handler is stopped first. A pause is issued only if a user or auto-play request is
        // still marked on the view.
        mMediaView.getMediaHandler().stop();
        if (mMediaView!=null&&mMediaView.playRequested) {
            mMediaView.pause();
        }
    }


    @Override
    public View getContent() {
        return mContentView;
    }

    @Override
    protected void onModelChanged(CardModel model) {
        super.onModelChanged(model);
        // The whole body depends on the JSON parse below, not on this cast value; a null parse
        // result returns early with the progress bar already hidden.
        FireworksWebViewModel dataModel=(FireworksWebViewModel) ((ChatItemHolder)model.getItem()).getDataModel();
        mContentView.progressView.setVisibility(View.GONE);
        {
            mFireworksWebViewModel= JsonHelper.parse(FireworksWebViewModel.class,model.getJson());
        }
        if (mFireworksWebViewModel==null) {
            return;
        }
        String url = mFireworksWebViewModel.getUrl();
        String videoType = mFireworksWebViewModel.getType();

        // mUrl is the key the cover callbacks compare against and the key used to record playback
        // failures.
        mUrl = url;
        mTag = url;

        mPlayView.clearCover();
        // Both listeners are registered before setDataSource. PlayView loads the found cover into
        // the image, and the anonymous one persists it through addCoverImg when it matches the
        // current URL.
        mMediaView.addMediaFindListener(mPlayView);
        mMediaView.setTitle(getTitle(mModel.getJson()));
        mMediaView.addMediaFindListener(new MediaFindListener() {
            @Override
            public void onFind(String source, MediaInfo data) {


                if (source != null && source.equals(mUrl) && data.coverUrl != null) {
                    addCoverImg(data.coverUrl);
                }
            }
        });

        mMediaView.setDataSource(url);

        // A cover already stored in the JSON is handed to the media view at once, so no lookup is
        // needed to show an image.
        String cover = genCoverImg(model.getJson());
        if (cover != null) {
            mMediaView.setMediaInfo(url, new MediaInfo(url).withCover(cover));
        }

        // A "video" URL outside the two checked hosts is treated as directly playable and becomes
        // its own source. Any other URL goes through MediaLoader, and a JSON cover then overrides
        // whatever cover the loader returned.
        if ("video".equals(videoType) && (!url.contains("bilibili.com") && !url.contains("http://www.miaopai.com"))) {
            mMediaView.setMediaInfo(url, new MediaInfo(url).withSource(url));
        } else {
            MediaInfo info = MediaLoader.getInstance().load(url, mMediaView, false, mModel.getInfo().getLegoId());
            if (cover != null) {
                info.coverUrl = cover;
            }


        }
    }

    public void play() {
        if (mPlayView == null) {
            return;
        }
        mPlayView.startPlay(false);

    }

    /**
     * Accepts "cover_img" either as an object or as a plain string. For an object, "src" is used,
     * with "source" as the fallback. A non-empty "thumb" wins when thumbnails are disabled or
     * small images are enabled. For example, {"cover_img":{"src":"a","thumb":"b"}} with small
     * images on yields "b". Malformed JSON yields null.
     */
    private String genCoverImg(String json) {
        try {
            JSONObject currentJson = new JSONObject(json);
            JSONObject cover_json = currentJson.optJSONObject("cover_img");
            String cover = null;

            if (cover_json != null) {
                cover = cover_json.optString("src");
                if (KeyboardUtils.isEmpty(cover))
                    cover = cover_json.optString("source");

                if (!AppConfig.getInstance().isThumbEnabled() || AppConfig.getInstance().isSmallImageEnabled()) {
                    String thumb = cover_json.optString("thumb");
                    if (!thumb.equals("")) cover = thumb;

                }
            } else {
                cover = currentJson.optString("cover_img", null);
            }

            return cover;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs at most once per model in effect. After the JSON gains a cover, the genCoverImg check
     * below makes later calls return early.
     */
    private void addCoverImg(String cover) { //缓存图片
        String json = mModel.getJson();


        if (!KeyboardUtils.isEmpty(genCoverImg(json))) return;
        // The literal "err" is rejected as well as empty values, so that marker never gets saved
        // as a cover.
        if (KeyboardUtils.isEmpty(cover) || "err".equals(cover)) return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject coverImg = new JSONObject();
            coverImg.put("src", cover);
            jsonObject.put("cover_img", coverImg);
            // The JSON is replaced before save(), so even if the database write fails, the
            // in-memory model already counts as having a cover. DbException is swallowed.
            mModel.setJson(jsonObject.toString());

            mModel.save();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException ignored) {

        }


        ChatDataItem chatDataItem = null;
        if (mModel.getItem() instanceof ChatDataItem) {
            chatDataItem = (ChatDataItem) mModel.getItem();
        }

        // The upload is sent only for a ChatDataItem with a positive legoId. It carries the id,
        // the cover and the video URL, and passes no result callback.
        if (chatDataItem != null && chatDataItem.legoId > 0) { //同时上传cover信息
            JSONObject body = new JSONObject();
            try {
                body.put("lego_id", chatDataItem.legoId);
                body.put("cover_img", cover);
                body.put("source", mUrl);

                NetworkCallbacks.post("http://chatbot.api.chatapp.example/thumbnail/update/cover/image", body.toString(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void release() {
        super.release();
        if (mPlayView!=null) {
            // The image drawable is cleared both before and after the call on the cover view.
            mPlayView.coverImage.setImageDrawable(null);
            ne.a(mPlayView.coverImage);
            mPlayView.coverImage.setImageDrawable(null);
        }

    }

    public void stop() {
        if (mMediaView != null && mMediaView.getMediaHandler() != null) {
            mMediaView.getMediaHandler().stop();
        }
    }

    /**
     * Returns "" when "title" is absent or the JSON cannot be parsed, so setTitle always gets a
     * non-null string.
     */
    private String getTitle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("title")) {
                return jsonObject.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Overlay that sits on top of the media view. It shows the cover, a transparent shade and the
     * play button, and it keeps a list of URLs whose playback failed.
     */
    class PlayView extends FrameLayout implements View.OnLongClickListener, MediaFindListener {
        public PlayButton playButton;
        CoverImageView coverImage;
        int iconSize;
        View shade;

        /**
         * Filled by showError and consulted by loadImage, which stops loading covers for a card
         * URL that has already failed.
         */
        private ArrayList<String> failedUrls;
        public PlayView(@NonNull Context context) {
            super(context);
            {
                coverImage = new CoverImageView(context);
                coverImage.setBackgroundResource(R.drawable.b_image_loading);
                addView(coverImage);
            }


            {

                shade = new View(context);
                shade.setBackgroundColor(Color.TRANSPARENT);
                addView(shade);
            }



            {
                playButton = new PlayButton(context, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayView.startPlay(true);

                    }
                });
                addView(playButton);
            }

            {
                iconSize = DimensionHelper.dpToPx(context, 48);
            }

            failedUrls = new ArrayList<>();

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPlay(true);
                }
            });
        }

        /**
         * initiative is true for taps and false for programmatic play() calls. The isFastClick
         * guard drops rapid repeats of either kind.
         */
        public void startPlay(boolean initiative) {
            if (KeyboardUtils.isFastClick())return;

            try {
                // The media id comes from the ChatDataItem's legoId. When that is missing, 0 or
                // -1, it falls back to the model info's legoId. Any exception here is ignored, and
                // the media id is left as it was.
                if (mModel.getItem() instanceof ChatDataItem) {
                    mMediaView.mediaId = ((ChatDataItem) mModel.getItem()).legoId;
                }

                if (mMediaView.mediaId == 0 || mMediaView.mediaId == -1) {
                    mMediaView.mediaId = mModel.getInfo().getLegoId();
                }
            } catch (Exception ignored) {}

            final CardModel model = mModel;

            // A programmatic call never interrupts a view that is already playing; only a tap goes
            // further in that case.
            if (mMediaView.isPlaying() && !initiative) {
                return;
            }

            if (mMediaView.isPlaying()) {

                mMediaView.playRequested = true;
                MediaManager.getInstance().play(mMediaView, mModel, new PlaybackHooks.StartHook() {
                }, new PlaybackHooks.EndHook() {
                }, new MediaPlayListener() {
                    @Override
                    public void onPlayStart() {
                        mPlayView.setVisibility(VISIBLE);
                        mPlayView.playButton.reset();
                    }

                    @Override
                    public void onPlayEnd() {
                        // On end, the app-wide play state is reset and the shared player is
                        // stopped.
                        AppUtils.resetPlayState();
                        MediaManager.getInstance().getPlayer().stop();
                    }
                }, true);
            }else{
                // While the button shows its loading state, the request is ignored. Otherwise
                // playRequested records whether this start came from a tap, and
                // onDetachedFromWindow reads it later.
                if (!playButton.isLoading()) {
                    playButton.show();

                    if (initiative) {
                        mMediaView.playRequested = true;
                    }else{
                        mMediaView.playRequested = false;
                    }

                    MediaManager.getInstance().playHandler(mMediaView.getMediaHandler());
                }

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Fixed 16:9 box derived from the width with integer division, e.g. width 1080 gives
            // height 1080*9/16 = 607.
            int h =w * 9 / 16;
            setMeasuredDimension(w, h);
            DimensionHelper.measure(playButton, iconSize, iconSize);
            DimensionHelper.measure(coverImage, w, h);
            DimensionHelper.measure(shade,w,h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DimensionHelper.place(coverImage, 0, 0);
            DimensionHelper.place(shade,0,0);
            // Centres the square icon. For example, with a 1080×607 view and a 144 px icon, the
            // button goes at x 468, y 231.
            int x = (getMeasuredWidth() - iconSize) / 2;
            int y = (getMeasuredHeight() - iconSize) / 2;
            DimensionHelper.place(playButton, x, y);
        }

        @Override
        public boolean onLongClick(View view) {

            return true;
        }

        @Override
        public void onFind(String source, final MediaInfo data) {

            MediaManager.log("video card onFind; " + source + " data : " + data.toString());
            if (data.coverUrl == null) {
                return;
            }

            AppManager.getDownloadManager().enqueue(new UiTask() {
                @Override
                public void call() {
                    String loadImageUrl = data.coverUrl;

                    // When small images are enabled and the cover URL contains the checked marker,
                    // "_small" is appended. The failure callback in loadImage strips it again.
                    if (AppConfig.getInstance().isSmallImageEnabled() && loadImageUrl.contains("chatapp.example")) {
                        loadImageUrl = loadImageUrl + "_small";
                    }

                    Logger.d("yyy_video", "loadImageUrl" + loadImageUrl);
                    loadImage(loadImageUrl);
                }
            });
        }

        public void loadImage(String url) {
            // The check uses the card's video URL, not the image URL, so covers stop loading once
            // playback of this card's URL has failed.
            if (isFailed(mUrl)) {
                return;
            }

            // Drops the retry click listener that showError may have set on the cover.
            coverImage.setOnClickListener(null);
            coverImage.setClickable(false);

            if (KeyboardUtils.isNoNetwork(getContext())) return;

            na<String> request = ne
                    .b(getContext()).a(url).a(new tt<String, rt>() {
                        @Override
                        public boolean a(Exception e, String model, un<rt> target, boolean isFirstResource) {
                            // fall back to the full-size image when the "_small" variant fails
                            if (model.endsWith("_small")) {
                                // Recurses with the suffix removed, e.g. "x.jpg_small" retries as
                                // "x.jpg". That name no longer ends with "_small", so the fallback
                                // runs only once.
                                if (model.lastIndexOf("_small") <= 0) return false;
                                loadImage(url.substring(0, url.lastIndexOf("_small")));
                            }
                            return false;
                        }

                        @Override
                        public boolean a(rt resource, String model, un<rt> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).a(oj.SOURCE);

            request.a(R.drawable.card_image_placeholder);
            request.a();
            request.a(true);
            request.a(coverImage);
        }

        public void clearCover() {
            ne.a(coverImage);
            coverImage.setImageResource(0);
        }

        public void showError() {
            Logger.d("gyy", "onerr");
            Logger.d("gyy", "data:" + mFireworksWebViewModel);

            // Replaces the whole overlay with a caution image. Clicking that image enqueues mUrl
            // with the download manager.
            playButton.reset();
            playButton.setVisibility(View.GONE);

            ne.a(coverImage);
            coverImage.setImageResource(R.drawable.b_action_media_play_caution_large);


            coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppManager.getDownloadManager().enqueue(mUrl, null);
                }
            });

            // The URL may be added more than once; isFailed only needs one match.
            failedUrls.add(mUrl);

            /**错误信息上报**/
            try {
                JSONObject body = new JSONObject();
                // The report carries the raw model JSON and the model info. Its callback ignores
                // the result, and any exception while building or sending it is swallowed.
                body.put("data", mModel.getJson());
                body.put("state", mModel.getInfo());
                NetworkCallbacks.post("http://203.0.113.10:5000/message/publish?topic=bad_video_url", body.toString(), new NetworkCallbacks.ResultCallback() {
                    @Override
                    public void onResult(Exception error, String data) {
                    }
                });
            } catch (Exception ignored) {

            }
        }

        private boolean isFailed(String url) {
            for (String item : failedUrls) {
                if (item.equals(url)) return true;
            }

            return false;
        }
    }

    /**
     * Stacks three children in one padded 16:9 area: the media view, the PlayView overlay in the
     * same rectangle, and the progress bar pinned to the bottom edge. Building it also creates
     * mMediaView and mPlayView, which the outer card uses.
     */
    class ContentView extends ViewGroup {
        public ProgressView progressView;
        int margin;

        public ContentView(Context context) {
            super(context);
            {
                mMediaView = new MediaView(context);
                mMediaView.setPlayerListener(new MediaView.PlayerListener() {
                    @Override
                    public void onStateChanged(int state) {

                        // Only the listed states change the overlays; any other value falls to the
                        // default and does nothing.
                        switch (state) {
                            case 0: {
                                Logger.d("dfd");
                                break;
                            }

                            case 1: {
                                // Hides the overlay and shows the progress bar, so the video
                                // itself is visible.
                                mPlayView.playButton.reset();
                                mPlayView.setVisibility(GONE);
                                mContentView.progressView.setVisibility(VISIBLE);
                                break;
                            }

                            case 3: {
                                mContentView.progressView.setVisibility(GONE);
                                break;
                            }

                            case 4: {
                                mPlayView.setVisibility(VISIBLE);
                                mPlayView.playButton.reset();
                                mContentView.progressView.setVisibility(GONE);
                                break;
                            }

                            case 5: {
                                mPlayView.setVisibility(VISIBLE);
                                // Brings the overlay back with the button in its loading look.
                                mPlayView.playButton.showLoading();
                                mContentView.progressView.setVisibility(GONE);
                                break;
                            }

                            case 7: {
                                mPlayView.showError();
                                break;
                            }

                            default:
                                break;

                        }
                    }

                    @Override
                    public void onProgress(int totalMil, int currentMil) {
                        Logger.d("yyy_video", "onVideoStartCurrent() max:" + totalMil + "mil:" + currentMil);
                        mContentView.progressView.setTimeText(formatTime(totalMil, currentMil));
                        try {
                            mContentView.progressView.reset();
                            // Within the last second, the bar is drawn at 0 rather than nearly
                            // full. For example, total 60000 and current 59500 leave 500 ms, so
                            // the progress is 0.
                            int progress = (totalMil - currentMil) <= 1000 ? 0 : currentMil;
                            mContentView.progressView.setProgress(totalMil, progress);
                        } catch (Exception e) {

                        }


                    }

                    @Override
                    public void onTimeChanged(int totalMil, int currentMil) {
                        mContentView.progressView.setTimeText(formatTime(totalMil, currentMil));
                    }

                    @Override
                    public void onPlayInfo(final String key, final String value) {
                    }

                    @Override
                    public void onBuffer(int per) {
                    }

                    @Override
                    public void onReady() {

                    }

                });



                addView(mMediaView);
            }
            {
               mPlayView = new PlayView(context);
                mPlayView.setBackgroundColor(Color.RED);
                addView(mPlayView);
            }
            {
                progressView = new ProgressView(context);
                this.addView(progressView);
            }


            margin = DimensionHelper.dpToPx(context, 16);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayView.startPlay(true);
                }
            });

        }

        public String formatTime(int totalMil, int currentMil) {
            // The expression reduces to the remaining milliseconds. The zone's raw offset is
            // subtracted so that formatting in the default zone prints a plain duration. For
            // example, total 125000 and current 5000 leave 120000, which formats as "00:02:00".
            Date date = new Date(Math.round((totalMil - currentMil) * 1f / totalMil * totalMil) - TimeZone.getDefault().getRawOffset());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            String timeStr = simpleDateFormat.format(date);

            // mHasHour is a field shared across calls and is only recomputed at the start, when
            // the remaining time is the whole length. Every other call reuses that value.
            if (currentMil == 0) {
                if (!timeStr.startsWith("00:")) {
                    mHasHour = true;
                }else if (currentMil == 0){
                    mHasHour = false;
                }
            }

            if (!mHasHour) {
                // Only the first "00:" is removed. "00:02:00" becomes "02:00" when no hours field
                // is needed.
                timeStr = timeStr.replaceFirst("00:", "");
            }

            return timeStr;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The video width excludes the outer card's left and right padding; the height adds
            // the top and bottom padding back around the 16:9 area.
            int videoWid = w - WaFansGroupCombinationVideoCard.this.mPaddingLeft - WaFansGroupCombinationVideoCard.this.mPaddingRight;
            int videoH=videoWid*9/16;
            DimensionHelper.measure(mPlayView, videoWid, videoH);
            DimensionHelper.measure(mMediaView, videoWid, videoH);
            // The progress bar is a fixed 32 dp tall and spans the video width.
            DimensionHelper.measure(progressView, videoWid, DimensionHelper.dpToPx(getContext(), 32));
            int h = videoH + (WaFansGroupCombinationVideoCard.this.mPaddingTop + WaFansGroupCombinationVideoCard.this.mPaddingBottom);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x1 = WaFansGroupCombinationVideoCard.this.mPaddingLeft;
            int y1 = WaFansGroupCombinationVideoCard.this.mPaddingTop;
            DimensionHelper.place(mPlayView, x1, y1);
            DimensionHelper.place(mMediaView, x1, y1);

            // Reads the media view's bottom after it has been placed above, so the progress bar
            // overlaps the lower edge of the video.
            int y2 = mMediaView.getBottom()-progressView.getMeasuredHeight();
            DimensionHelper.place(progressView, x1, y2);


        }
    }
}
