/*
 * Lays out topic chips in wrapping rows, each row 48dp below the previous one. topics holds the
 * models, and refreshItems rebuilds one SearchItemView per topic. onMeasure splits those views
 * into rows, widening the chips of every full row to fill the width, and onLayout then places them
 * left to right. Clicks on a chip or on its delete icon reach the OnChangeListener, and a delete
 * also removes the topic and rebuilds the chips.
 */
package cn.fenbedex.talkmoment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LayoutUtils;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.chat.bar.WaTopicTipModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.DimensionHelper;
import unnamed.NavigationBarHelper;
import unnamed.SystemUiHelper;

public class WaGFlowLayout extends ViewGroup {
    /**
     * Chip views in topic order, rebuilt by refreshItems; rows is recomputed from them on every
     * measure.
     */
    private ArrayList<SearchItemView> itemViews = new ArrayList<>();
    private ArrayList<ArrayList<SearchItemView>> rows = new ArrayList<>();
    private List<WaTopicTipModel> topics = new ArrayList<>();

    private OnChangeListener listener;

    /**
     * Returns the backing list itself, so edits made through it appear only after refreshItems.
     */
    public List<WaTopicTipModel> getTopics() {
        return topics;
    }

    private boolean hasDelete;

    private int itemSpacing;

    protected WaGFlowLayout( Context context ) {
        super( context );
    }

    /**
     * Read when a chip is created, so a change affects only chips built by a later refreshItems.
     */
    public void setHasDelete( boolean hasDelete ) {
        this.hasDelete = hasDelete;
    }

    /**
     * Joins the texts shown on the current chips with "|", e.g. "a|b"; it reflects the last
     * refreshItems, not later edits to topics.
     */
    public String getTopicString() {
        StringBuffer topicString = new StringBuffer();

        for ( int i = 0; i < itemViews.size(); i++ ) {
            SearchItemView itemView = itemViews.get( i );
            if ( topicString.length() != 0 ) {
                topicString.append( "|" );
            }
            topicString.append( itemView.mTopic.getText() );
        }


        return new String( topicString );
    }

    public void setOnChangeListener( OnChangeListener listener ) {
        this.listener = listener;
    }

    public void removeTopic( String topic ) {
        // Removes every entry equal to topic. Stepping i back after a removal rechecks the element
        // that slid into that index, so adjacent duplicates are all removed.
        for ( int i = 0; i < topics.size(); i++ ) {
            if ( topics.get( i ).getTopic().equals( topic ) ) {
                topics.remove( i );
                i--;
            }
        }
        refreshItems();
    }

    public List<WaTopicTipModel> getTopicModelList() {
        return this.topics;
    }

    public List<String> getTopic() {
        List<String> topicStrings = new ArrayList<>();

        for ( int i = 0; i < topics.size(); i++ ) {
            topicStrings.add( topics.get( i ).getTopic() );
        }
        return topicStrings;
    }

    /**
     * rows is cleared along with the views, so no stale chip is laid out before the next onMeasure
     * rebuilds the rows.
     */
    public void refreshItems() {
        rows.clear();
        itemViews.clear();

        removeAllViews();
        for ( int i = 0; i < topics.size(); i++ ) {
            SearchItemView itemView = createItemView( topics.get( i ) );
            addView( itemView );
            itemViews.add( itemView );
        }

        requestLayout();
    }

    private SearchItemView createItemView( WaTopicTipModel model ) {
        SearchItemView view = new SearchItemView( getContext() );
        view.setModel( model );
        view.setDeleteVisible( hasDelete ? VISIBLE : GONE );
        view.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View view ) {
                // A click reports the chip's displayed text, and only when a listener is set.
                if(listener != null){
                    if(view instanceof SearchItemView){
                        SearchItemView itemView = (SearchItemView) view;
                        listener.onTopicClick( itemView.mTopic.getText().toString() );
                    }
                }
            }
        } );
        return view;
    }

    /**
     * Like hasDelete, read in the SearchItemView constructor, so set it before refreshItems.
     */
    private int itemColor;

    public void setItemColor( int itemColor ) {
        this.itemColor = itemColor;
    }

    /**
     * One chip: a rounded topic label with a 12dp delete icon and a new-badge image.
     */
    class SearchItemView extends WaBaseRecycleItem<WaTopicTipModel> {
        ImageView mDelete;
        TextView mTopic;
        ImageView mNew;


        public SearchItemView( Context context ) {
            super( context );
            mDelete = new ImageView( context );
            mDelete.setImageResource( R.drawable.topic_remove_icon );
            mDelete.setVisibility( View.GONE );
            mDelete.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

            mDelete.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // Without a listener the delete icon does nothing. removeTopic runs first and
                    // rebuilds the chips, and this detached chip still holds its text, so the
                    // listener gets the same topic.
                    if ( listener != null ) {
                        removeTopic( mTopic.getText().toString() );
                        listener.onTopicDelete( mTopic.getText().toString() );
                    }
                }
            } );

            addView( mDelete );

            mTopic = new TextView( context );
            mTopic.setText( "话题" );
            mTopic.setTextColor( 0xff424242 );
            mTopic.setGravity( Gravity.CENTER );
            mTopic.setTextSize( 14 );
            mTopic.setPadding( DimensionHelper.dp( context, 12 ), DimensionHelper.dp( context, 6 ), DimensionHelper.dp( context, 12 ), DimensionHelper.dp( context, 6 ) );
            // White gives an outlined chip with a grey stroke; any other color, including the
            // default 0, fills the chip with that color.
            if ( itemColor == Color.WHITE ) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setStroke( 1, 0xffcbcbcb );
                gradientDrawable.setCornerRadius( DimensionHelper.dp( context, 16 ) );
                mTopic.setBackground( gradientDrawable );
            } else {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor( itemColor );
                gradientDrawable.setCornerRadius( DimensionHelper.dp( context, 16 ) );
                mTopic.setBackground( gradientDrawable );
            }

            addView( mTopic );

            mNew = new ImageView( context );
            mNew.setImageResource( R.drawable.topic_new_icon );
            mNew.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            addView( mNew );
        }



        public void setDeleteVisible( int visible ) {
            mDelete.setVisibility( visible );
        }

        @Override
        protected void onModelChanged( WaTopicTipModel model ) {
            mTopic.setText( model.getTopic() );
        }

        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
            int height = MeasureSpec.getSize( heightMeasureSpec );
            int width = MeasureSpec.getSize( widthMeasureSpec );
            int mode = MeasureSpec.getMode( widthMeasureSpec );

            DimensionHelper.setSize( mDelete, DimensionHelper.dp( getContext(), 12 ), DimensionHelper.dp( getContext(), 12 ) );
            // Measured unconstrained first, so the non-exact branch gets the label's natural size.
            mTopic.measure( 0, 0 );

            // With an exact width, the label stretches to it and the chip takes the given size.
            // Otherwise the chip wraps the label plus 14dp of height, which is the path the
            // parent's first measure takes.
            if ( mode == MeasureSpec.EXACTLY ) {

                mTopic.measure( MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY ), 0);


                setMeasuredDimension( width, height );
            } else {
                setMeasuredDimension( mTopic.getMeasuredWidth(), mTopic.getMeasuredHeight() + DimensionHelper.dp( getContext(), 14 ) );
            }
        }

        @Override
        protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
            int centerX = ( getMeasuredWidth() - mTopic.getMeasuredWidth() ) / 2;
            int centerY = ( getMeasuredHeight() - mTopic.getMeasuredHeight() ) / 2;
            DimensionHelper.setPosition( mTopic, centerX, centerY );

            // The two half-width terms cancel, so the icon starts two icon widths in from the
            // right edge: at 76 in a 100px chip with a 12px icon.
            int px = getMeasuredWidth() - mDelete.getMeasuredWidth() / 2 + mDelete.getMeasuredWidth() / 2 - mDelete.getMeasuredWidth() * 2;

            DimensionHelper.setPosition( mDelete, px, 0 );
        }

    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        int screenWidth = MeasureSpec.getSize( widthMeasureSpec );
        int screenHeight = MeasureSpec.getSize( heightMeasureSpec );

        // Rows may use the width less itemSpacing on each side, matching the itemSpacing start x
        // in onLayout.
        int width = screenWidth - itemSpacing * 2;
        int height = 0;

        rows.clear();
        ArrayList<SearchItemView> items = new ArrayList<>();

        int rowWidth = 0;
        for ( int i = 0; i < itemViews.size(); i++ ) {
            SearchItemView itemView = itemViews.get( i );
            // Width 0 is UNSPECIFIED, so each chip takes its natural width. The chip ignores the
            // 32dp height and reports label height plus 14dp, and height keeps that value from the
            // last chip.
            itemView.measure( 0, MeasureSpec.makeMeasureSpec( LayoutUtils.dp( getContext(), 32 ), MeasureSpec.EXACTLY ) );
            height = itemView.getMeasuredHeight();

            // A chip joins the row while it fits strictly; each one adds its width plus one
            // itemSpacing, so rowWidth includes one trailing gap.
            if ( rowWidth + itemView.getMeasuredWidth() < width ) {
                rowWidth += itemView.getMeasuredWidth();
                rowWidth += itemSpacing;
                items.add( itemView );
            } else {
                // A chip wider than the whole row finds items empty on the first pass, so no empty
                // row is stored and it opens a row of its own, unshrunk.
                if ( !items.isEmpty() ) {
                    rows.add( items );
                }

                int itemSize = items.size();

                if ( itemSize > 0 ) {
                    // Adding back the trailing gap gives the free space, which is shared evenly.
                    // Width 300, spacing 10 and chips of 100 and 100 give rowWidth 220, so a 120
                    // chip starts a new row and each of the two grows by (300-220+10)/2 = 45.
                    int itemOffset = ( width - rowWidth + itemSpacing ) / ( itemSize );

                    for ( int j = 0; j < itemSize; j++ ) {
                        SearchItemView itemV = items.get( j );
                        DimensionHelper.setSize( itemV, itemV.getMeasuredWidth() + itemOffset, itemV.getMeasuredHeight() );
                    }
                }

                items = new ArrayList<>();
                items.add( itemView );

                // Re-measured fully unconstrained, so the new row starts from the chip's natural
                // width.
                itemView.measure( 0, 0 );
                rowWidth = itemView.getMeasuredWidth();

                rowWidth += itemSpacing;

            }
        }

        // The last row is added as it is, without being widened; with no topics it is empty and
        // the measured height comes out 0.
        rows.add( items );

        int children = rows.size();

        // Rows step 48dp in onLayout, and the last row ends its own height below its top.
        int h = LayoutUtils.dp( getContext(), 48 ) * ( children - 1 ) + height;
        setMeasuredDimension( screenWidth, h );
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a navigation bar the view asks for fullscreen; without one it asks for
        // layout-fullscreen only on MIUI and otherwise leaves the flags alone.
        if (NavigationBarHelper.getInstance().hasNavigationBar()) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            if (SystemUiHelper.isMiui()) {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        // Uses rows as built by the last onMeasure; each row restarts at x = itemSpacing and moves
        // down 48dp.
        int x = itemSpacing;
        int y = 0;

        for ( int i = 0; i < rows.size(); i++ ) {
            ArrayList<SearchItemView> items = rows.get( i );
            for ( int j = 0; j < items.size(); j++ ) {
                SearchItemView itemView = items.get( j );
                LayoutUtils.layout( itemView, x, y );
                x += itemView.getMeasuredWidth();
                x += itemSpacing;
            }
            x = itemSpacing;
            y += LayoutUtils.dp( getContext(), 48 );
        }
    }

    /**
     * Receives the chip text on a chip click, or after a delete has removed that topic.
     */
    public interface OnChangeListener {
        void onTopicDelete( String topic );

        void onTopicClick( String topic );
    }

}
