/*
 * Shows a card's text, cut to 140 characters, above the bottom view of WaChioicenessItemBaseView.
 * onModelChanged takes the text from a JSON FireworksModel when the content parses, and otherwise
 * uses the raw string. setNormalText shortens and trims it, and onMeasure and onLayout inset it
 * 16dp on each side below mPadding.
 */
package cn.fenbedex.talkmoment.lab.choiceness;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.talkmoment.chat.data.FireworksModel;
import cn.fenbedex.talkmoment.chat.list.CardModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DimensionHelper;
import unnamed.KeyboardUtils;

public class WaChoicenessTextCard extends WaChioicenessItemBaseView {

    public static final int MAX_TEXT_LENGTH = 140;
    protected TextView mTextView;
    private FireworksModel mFireworksModel;

    public WaChoicenessTextCard( Context context ) {
        super( context );
        mTextView = new TextView( context );
        mTextView.setTextSize( 16 );
        mTextView.setTextColor( 0xff424242 );
        mTextView.setLineSpacing( 0, 1.2f );
        addView( mTextView );
    }

    @Override
    protected void onModelChanged( CardModel model ) {
        String content = model.getContent();
        // Null, empty or non-JSON content reaches setNormalText as is.
        if ( KeyboardUtils.isNotEmpty( content ) ) {
            try {
                JSONObject jsonObject = new JSONObject( content );
                mFireworksModel = new FireworksModel( jsonObject );
                content = mFireworksModel.text;
                setNormalText( content );
            } catch ( JSONException e ) {
                e.printStackTrace();
                setNormalText( content );
            }
        } else {
            setNormalText( content );
        }
    }

    protected void setNormalText( String content ) {
        // Truncation comes first, so 150 characters become 140 plus "...", 143 in all; only then
        // are one leading and one trailing newline removed.
        if ( content != null && content.length() > MAX_TEXT_LENGTH ) {
            content = content.substring( 0, MAX_TEXT_LENGTH ) + "...";
        }

        if ( content != null && content.startsWith( "\n" ) ) {
            // indexOf returns 0 here, so only the first newline goes; a second one stays.
            content = content.substring( content.indexOf( "\n" ) + "\n".length() );
        }

        if ( content != null && content.endsWith( "\n" ) ) {
            content = content.substring( 0, content.lastIndexOf( "\n" ) );
        }

        mTextView.setText( content );
        mTextView.requestLayout();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );
        // Width less 32dp matches the 16dp offset on both sides; a height spec of 0 is
        // UNSPECIFIED, so the text takes its natural height.
        mTextView.measure( MeasureSpec.makeMeasureSpec( width - DimensionHelper.dp( getContext(), 32 ), MeasureSpec.EXACTLY ), 0 );

        // The incoming height is ignored: text height plus mPadding, plus the bottom view when
        // visible.
        height = mTextView.getMeasuredHeight() + mPadding;
        if ( mBottomView.getVisibility() == View.VISIBLE ) {
            height += mBottomView.getMeasuredHeight();
        }

        setMeasuredDimension( width, height );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );
        DimensionHelper.setPosition( mTextView, DimensionHelper.dp( getContext(), 16 ), mPadding );
    }

}
