/*
 * Shows a fixed list of views as the pages of a ViewPager, each list entry being its own page.
 * Built-in swiping is off because touchEnabled is never set true, so pages change only through
 * setCurrentItem. interceptTouch and handleTouch let other code pass gestures to the pager's
 * normal handling anyway.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPager extends ViewPager {

    private boolean touchEnabled = false;
    private ArrayList<View> views = new ArrayList<View>();
    private ViewListAdapter adapter = new ViewListAdapter();


    public ViewListPager(Context context) {
        super(context);
        setAdapter(adapter);
        // With an offscreen limit of 3, a four-page pager keeps every page attached once created.
        setOffscreenPageLimit(3);
    }

    /**
     * Each added view becomes the last page; notifying the adapter makes the pager pick up the new
     * count.
     */
    public void addPage(View view) {
        views.add(view);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<View> getViews() {
        return views;
    }

    public View getPage(int index){
        return views.get(index);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(touchEnabled){
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    public boolean interceptTouch(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean handleTouch(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(touchEnabled){
            return super.onTouchEvent(ev);
        }

        return false;
    }

    private class ViewListAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A view that already has a parent is not added again, since adding it would throw.
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, so a match is reference identity.
            return view == object;
        }
    }



}
