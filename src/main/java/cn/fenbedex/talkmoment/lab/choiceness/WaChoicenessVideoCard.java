/*
 * Shows a video entry as a 16:9 cover with a centered play button, backed by a MediaView that is
 * not added as a child and serves playback. onModelChanged parses the card JSON into a
 * FireworksWebViewModel and hands the URL, title and cover to the MediaView. It then either sets a
 * direct video source or asks MediaLoader to resolve the URL. CoverPlayView, set as the
 * MediaView's cover view and acting as a MediaFindListener, loads the cover image when media is
 * found. Tapping the play icon calls play(), which opens weibo links elsewhere and otherwise
 * starts MediaManager on the MediaView.
 */
package cn.fenbedex.talkmoment.lab.choiceness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.data.ChatDataItem;
import cn.fenbedex.talkmoment.chat.data.FireworksWebViewModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;
import cn.fenbedex.talkmoment.chat.list.ChatEventFactory;
import cn.fenbedex.talkmoment.framework.media.MediaFindListener;
import cn.fenbedex.talkmoment.framework.media.MediaInfo;
import cn.fenbedex.talkmoment.framework.media.MediaLoader;
import cn.fenbedex.talkmoment.framework.media.MediaManager;
import cn.fenbedex.talkmoment.framework.media.MediaPlayListener;
import cn.fenbedex.talkmoment.framework.media.MediaView;
import cn.fenbedex.talkmoment.framework.yang.json.JsonHelper;
import cn.fenbedex.talkmoment.lab.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.BitmapPool;
import unnamed.BitmapTransformation;
import unnamed.DimensionHelper;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.KeyboardUtils;

public class WaChoicenessVideoCard extends WaChioicenessItemBaseView {

    /**
     * Playback target; its cover view is mPlayView, the only child this card adds.
     */
    private MediaView mMediaView;
    private WaChoicenessVideoCard.CoverPlayView mPlayView;
    /**
     * URL of the last model that parsed; play() reads it to choose between opening the page and
     * playing in place.
     */
    private String mUrl;
    private FireworksWebViewModel mFireworksWebViewModel;
    private String mTag;

    public WaChoicenessVideoCard( Context context ) {
        super( context );
        mMediaView = new MediaView( context );
        mPlayView = new CoverPlayView( context );
        addView( mPlayView );
    }

    @Override
    protected void onModelChanged( CardModel model ) {
        // Clearing first stops a reused card from showing the previous cover, even when parsing
        // below fails.
        mPlayView.clear();
        mFireworksWebViewModel = JsonHelper.parse( FireworksWebViewModel.class, model.getContent() );
        // On a parse failure mFireworksWebViewModel becomes null, while mUrl keeps the value from
        // the previous model.
        if ( mFireworksWebViewModel == null )
            return;

        String type = mFireworksWebViewModel.getType();
        String url = mFireworksWebViewModel.getUrl();
        mUrl = url;
        mTag = url;

        mMediaView.setCoverView( mPlayView );
        mMediaView.setTitle( getTitle(mModel.getContent()));
        mMediaView.setDataSource( url );

        // A cover from the JSON is registered before either branch, so it is in place even when
        // the media is resolved later.
        String cover = genCoverImg( model.getContent() );
        if ( cover != null ) {
            mMediaView.setCover( url, new MediaInfo( url ).cover( cover ) );
        }

        if ( "video".equals( type ) && !( url.contains( "bilibili.com" ) ||url.contains( "http://www.miaopai.com" ) ) ) {
            mMediaView.setCover( url, new MediaInfo( url ).video( url ) );
        } else {
            // MediaLoader gets the MediaView and the item's legoId; the JSON cover, if any,
            // overrides the coverUrl of the MediaInfo it returns.
            MediaInfo mediaInfo = MediaLoader.getInstance().load( url, mMediaView , false , model.getInfo().getLegoId() );
            if ( cover != null ) {
                mediaInfo.coverUrl = cover;
            }
        }

    }

    /**
     * For an object cover_img, picks "src", then "source" if src is empty, then "thumb" when it is
     * non-empty and either data saver is off or the device is on Wi-Fi. Any other cover_img value
     * is read as a string, and null is returned when it is absent or the JSON does not parse.
     * Example: {"cover_img":{"src":"a","thumb":"b"}} gives "b" on Wi-Fi and "a" with data saver on
     * and no Wi-Fi.
     */
    private String genCoverImg( String jsonString ) {
        String cover_img = null;
        try {
            JSONObject jsonObject = new JSONObject( jsonString );
            JSONObject cover_image = jsonObject.optJSONObject( "cover_img" );
            if ( cover_image != null ) {
                cover_img = cover_image.optString( "src" );
                if(KeyboardUtils.isEmpty( cover_img ) ){
                    cover_img = cover_image.optString( "source" );
                }
                if ( !AppSettings.getInstance().isDataSaver() || AppSettings.getInstance().isWifi() ) {
                    //非省流量模式或者wifi下， 优先使用thumb图
                    String thumb = cover_image.optString( "thumb" );
                    if ( !thumb.equals( "" ) ) {
                        cover_img =  thumb;
                    }
                }
            }else{
                cover_img = jsonObject.optString( "cover_img" , null );
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return cover_img;
    }


    /**
     * Returns the top-level "title" string, or an empty string when the key is missing or the
     * content is not JSON; used for the MediaView title and the tracking events.
     */
    private String getTitle( String jsonString ){
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject( jsonString );
            if(jsonObject.has( "title" ))
                title = jsonObject.getString( "title" );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Links containing "weibo." go to AppManager.openUrl instead of playing. Otherwise playback
     * starts only when MediaManager is idle, and bindHandler runs in both cases, so the
     * MediaView's handler is bound even if something was already playing.
     */
    public void play() {
        if ( mUrl != null && mUrl.contains( "weibo." ) ) {
            AppManager.getInstance().openUrl( mUrl, null );
        } else {
            if ( !MediaManager.getInstance().isPlaying() ) {
                // legoId is copied onto the MediaView only for ChatDataItem entries.
                if(mModel.getDataItem() instanceof ChatDataItem ){
                    mMediaView.legoId = mModel.getInfo().getLegoId();
                }
                MediaManager.getInstance().play( mMediaView, mModel , null,  null, new MediaPlayListener() {

                    @Override
                    public void onPlayStart() {
                        // Start and end events carry the title of the current model's content.
                        EventTracker.getInstance().track( ChatEventFactory.create( "action_video_start",WaChoicenessVideoCard.this.getTitle( mModel.getContent() ) ) );
                    }

                    @Override
                    public void onPlayEnd() {
                        EventTracker.getInstance().track( ChatEventFactory.create( "action_video_end", WaChoicenessVideoCard.this.getTitle( mModel.getContent() ) ) );

                    }
                },true );
            }
            MediaManager.getInstance().bindHandler( mMediaView.getMediaHandler() );
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        int width = MeasureSpec.getSize( widthMeasureSpec );

        // The player spans the width less mPadding on each side, at 16:9; a width of 720 with
        // mPadding 24 gives 672 by 378.
        int w = width - mPadding * 2;
        int h = Math.round( w * 9f / 16f );

        DimensionHelper.setSize( mPlayView, w, h );
        int height = h;

        if ( mBottomView.getVisibility() == View.VISIBLE ) {
            height += mBottomView.getMeasuredHeight();
        }
        // Unlike the text card, no padding is added: the height is the player height plus the
        // bottom view when it is visible.
        setMeasuredDimension( width, height );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );
        // The player sits at the top edge, inset by mPadding from the left.
        DimensionHelper.setPosition( mPlayView, mPadding, 0 );
    }

    /**
     * Cover image with a 48dp play icon centered over it; it also receives resolved media as the
     * MediaFindListener.
     */
    class CoverPlayView extends FrameLayout implements MediaFindListener {

        private ImageView coverView;
        private ImageView playIcon;
        private int buttonSize;

        public CoverPlayView( @NonNull Context context ) {
            super( context );
            buttonSize = DimensionHelper.dp( context, 48 );

            coverView = new ImageView( context );
            coverView.setImageResource( R.drawable.icon_video_place_holder );
            addView( coverView );

            playIcon = new ImageView( context );
            playIcon.setImageResource( R.drawable.icon_video_play );
            playIcon.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick( View v ) {
                    play();
                }
            } );
            addView( playIcon );
        }

        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            DimensionHelper.setSize( playIcon, buttonSize, buttonSize );
        }

        @Override
        protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
            super.onLayout( changed, left, top, right, bottom );
            // Centers the icon: in a 672 by 378 view with a 144px icon, x is 264 and y is 117.
            int x = ( getMeasuredWidth() - playIcon.getMeasuredWidth() ) / 2;
            int y = ( getMeasuredHeight() - playIcon.getMeasuredHeight() ) / 2;

            DimensionHelper.setPosition( playIcon, x, y );
        }

        @Override
        public void onMediaFound( String url, final MediaInfo info ) {
            // When the found media has no cover URL, nothing is loaded and the placeholder stays.
            if ( info.coverUrl == null )
                return;

            // Posting runs the image load on the UI thread, whichever thread delivered the
            // callback.
            post( new Runnable() {
                @Override
                public void run() {
                    loadCover( info.coverUrl );
                }
            } );

        }

        private void loadCover( String url ) {
            // A destroyed context ends the load before ImageLoader is touched.
            if ( KeyboardUtils.isDestroyed( getContext() )  )
                return;
            ImageLoader.with( getContext() )
                    .load( url )
                    .diskCacheStrategy( DiskCacheStrategy.SOURCE )
                    .placeholder( R.drawable.icon_video_place_holder )
                    .transform( new BitmapTransformation( getContext().getApplicationContext() ) {
                        @Override
                        protected Bitmap transform( BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight ) {

                            // The crop targets this view's measured size, not outWidth and
                            // outHeight.
                            int width = getMeasuredWidth();
                            int height = getMeasuredHeight();

                            // A pooled bitmap of that size is reused when available; the canvas
                            // clear below wipes whatever it holds before drawing.
                            Bitmap result = pool.get( width, height, Bitmap.Config.ARGB_8888 );
                            if ( result == null ) {
                                result = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
                            }

                            Canvas canvas = new Canvas( result );
                            canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
                            int w = toTransform.getWidth();
                            int h = toTransform.getHeight();

                            float r1 = width / (float) w;
                            float r2 = height / (float) h;

                            // Taking the larger ratio fills the view and crops the overflow. A 400
                            // by 400 image in a 672 by 378 view scales by 1.68 to 672 by 672, so
                            // sx is 0 and sy is -147, cutting equal parts from top and bottom.
                            float rate = ( r1 > r2 ) ? r1 : r2;
                            Matrix matrix = new Matrix();
                            matrix.postScale( rate, rate );

                            int sx = ( width - (int) ( rate * w ) ) / 2;
                            int sy = ( height - (int) ( rate * h ) ) / 2;

                            canvas.translate( sx, sy );
                            canvas.drawBitmap( toTransform, matrix, new Paint() );

                            return result;
                        }

                        @Override
                        public String getId() {
                            return "c_video_image";
                        }
                    } )
                    .into( coverView );
        }

        /**
         * Removes the shown image and asks ImageLoader to clear coverView; the placeholder is not
         * restored here, and a later load sets it again.
         */
        public void clear() {
            coverView.setImageDrawable( null );
            ImageLoader.clear( coverView );
        }
    }
}
