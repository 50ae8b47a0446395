/*
 * Shows a fan group's parent and child relations under a title bar, with a way to remove each
 * relation and a way to add new ones. On construction it fetches both lists through
 * RelationshipApi and copies them into the group's relationshipData on the view's thread. It then
 * rebuilds the adapter as a child header, the children, a parent header and the parents. A removal
 * updates both the adapter and relationshipData, and closing the invite dialog triggers a full
 * reload, so the group model is the state kept in step with the visible list.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.search.FansGroupInviteDialog;
import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.talkmoment.widget.TitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DialogCallbacks;
import unnamed.LayoutUtils;
import unnamed.SafeClickListener;

public class WaFansGroupRelationshipView extends FrameLayout {

    private TitleBar titleBar;
    private WaRecycleView<FansGroupModel> recyclerView;

    /**
     * Taken from recyclerView once it is built; the item decoration reads it only when the list
     * lays out rows, after it is assigned.
     */
    private WaRecycleAdapter<FansGroupModel, ?> adapter;

    /**
     * The group whose relations are listed; loads overwrite its relationshipData lists and counts,
     * and removals decrement them.
     */
    private FansGroupModel group;

    public WaFansGroupRelationshipView(@NonNull Context context, FansGroupModel group) {
        super(context);

        this.group = group;

        setBackgroundColor(0xFFF1F3F5);

        titleBar = new TitleBar(context);
        titleBar.setTitle("圈子关系");
        addView(titleBar);

        recyclerView = new WaRecycleView<FansGroupModel>(context) {
            @Override
            protected WaBaseRecycleItem<FansGroupModel> getItemView(ViewGroup parent, int viewType) {
                // Rows get view type 100100 when their model is a header (see getViewType), and
                // every other type gets a removable relation row.
                switch (viewType){
                    case 100100:
                        return new RelationshipItemHeader(getContext());
                    default:
                        WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext());
                        item.setActionParams("解除关系", "已邀请", new WaSelfFansGroupViewItem.ItemActionCallback() {
                            @Override
                            public boolean confirm(FansGroupModel data) {
                                return true;
                            }
                        }, new SafeClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                final String toGroupId;
                                final String fromGroupId;
                                // The relation's direction depends on the row. Viewing group A,
                                // removing child C calls removeRelationship(C, A), while removing
                                // parent P calls removeRelationship(A, P).
                                if(item.getModel().isChild){
                                    fromGroupId = item.getModel().id;
                                    toGroupId = WaFansGroupRelationshipView.this.group.id;
                                }else{
                                    fromGroupId = WaFansGroupRelationshipView.this.group.id;
                                    toGroupId = item.getModel().id;
                                }
                                RelationshipApi.removeRelationship(fromGroupId, toGroupId, new ErrorCallback() {
                                    @Override
                                    public void onComplete(Exception e) {
                                        if(e != null){
                                            AppManager.getInstance().showToast("解除关系失败");
                                            return;
                                        }
                                        // The list and the group model are changed from a task
                                        // posted to this view rather than directly inside the
                                        // network callback.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppManager.getInstance().showToast("解除关系成功");
                                                recyclerView.getAdapter().remove(item.getModel());
                                                // The model is removed from children first and from
                                                // parents only if it was not a child. Only the list
                                                // that held it has its count lowered, and a model
                                                // found in neither leaves both counts unchanged.
                                                if(WaFansGroupRelationshipView.this.group.relationshipData.children.remove(item.getModel())){
                                                   WaFansGroupRelationshipView.this.group.relationshipData.childCount--;
                                                }else if(WaFansGroupRelationshipView.this.group.relationshipData.parents.remove(item.getModel())){
                                                   WaFansGroupRelationshipView.this.group.relationshipData.parentCount--;
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        return item;
                }
            }

            @Override
            protected int getViewType(int position) {
                // Only the synthetic header models built in buildItems have isHeader set.
                if(mAdapter.get(position).isHeader){
                    return 100100;
                }else{
                    return 0;
                }
            }
        };
        // Adds an 8dp gap below the row just before the second header. For [childHeader, c1, c2,
        // parentHeader, p1] the second header is at index 3, so index 2 (c2) gets the gap. With no
        // children, [childHeader, parentHeader] gives the gap to the child header itself.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The row's position is found by looking up its model in the adapter, which relies
                // on every row being a WaBaseRecycleItem.
                int pos = adapter.indexOf(((WaBaseRecycleItem) view).mModel);
                int headerIndex = 0;
                int headerPos = -1;
                // find the item right before the second header
                for (Iterator<FansGroupModel> it = adapter.iterator(); it.hasNext(); ) {
                    FansGroupModel group = it.next();
                    if(!group.isHeader){
                        continue;
                    }
                    // Only the second header sets headerPos; headerIndex counts the headers seen
                    // so far.
                    if(headerIndex == 1){
                        headerPos = adapter.indexOf(group) - 1;
                    }
                    headerIndex++;
                }

                if(headerPos >= 0 && headerPos == pos){
                    outRect.bottom = LayoutUtils.dpToPx(8);
                }else{
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        adapter = recyclerView.getAdapter();
        addView(recyclerView);

        loadRelationships();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the title bar takes its natural height. The list
        // gets what remains: a 1920px screen with a 144px bar leaves 1776px.
        titleBar.measure(widthMeasureSpec, 0);
        LayoutUtils.measureView(recyclerView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The title bar sits at the top and the list starts at its bottom edge.
        LayoutUtils.layout(titleBar, 0, 0);
        LayoutUtils.layout(recyclerView, 0, titleBar.getBottom());
    }


   /**
    * Nothing changes when both lists come back null. Otherwise a null list counts as empty:
    * children null and parents [P] leave childCount 0 and parentCount 1. The containers are
    * created on first use and refilled in place, and the counts are reset to the list sizes.
    */
   private void loadRelationships(){
        RelationshipApi.fetchRelationships(this.group.id, new PairCallback<List<FansGroupModel>, List<FansGroupModel>>() {
            @Override
            public void onResult(List<FansGroupModel> children, List<FansGroupModel> parents) {
                if(children == null && parents == null){
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(group.relationshipData == null){
                            group.relationshipData = new FansGroupModel.RelationshipData();
                        }
                        if(group.relationshipData.children == null){
                            group.relationshipData.children = new ArrayList<>();
                        }
                        group.relationshipData.children.clear();
                        if(children != null){
                            group.relationshipData.children.addAll(children);
                        }

                        if(group.relationshipData.parents == null){
                            group.relationshipData.parents = new ArrayList<>();
                        }
                        group.relationshipData.parents.clear();
                        if(parents != null){
                            group.relationshipData.parents.addAll(parents);
                        }

                        group.relationshipData.parentCount = group.relationshipData.parents.size();
                        group.relationshipData.childCount = group.relationshipData.children.size();

                        // The items replace those shown: this runs again when the invite page
                        // closes, so the headers are not duplicated.
                        adapter.clear();
                        adapter.addAll(buildItems(group.relationshipData.parents, group.relationshipData.children));
                    }
                });
            }
        });
    }

   /**
    * Each child is flagged isChild true and each parent false; the removal click later reads this
    * flag to pick the relation's direction. Callers pass relationshipData's lists, which
    * loadRelationships has already made non-null.
    */
   private List<FansGroupModel> buildItems(List<FansGroupModel> parentData, List<FansGroupModel> childData){
        for(FansGroupModel groupModel : childData){
            groupModel.isChild = true;
        }
        for(FansGroupModel groupModel : parentData){
            groupModel.isChild = false;
        }
        List<FansGroupModel> total = new ArrayList<>();
       // Header rows are fresh models with only isHeader and a title. The title is the group name
       // followed by a three-character suffix, which RelationshipItemHeader splits off.
       FansGroupModel childHeaderGroup = new FansGroupModel();
       childHeaderGroup.isHeader = true;
       childHeaderGroup.title = group.name + "的子圈";
       total.add(childHeaderGroup);

       if(childData != null){
           total.addAll(childData);
       }

       FansGroupModel parentHeaderGroup = new FansGroupModel();
       parentHeaderGroup.isHeader = true;
       parentHeaderGroup.title = group.name + "的父圈";
       // The parent header always follows the children, so it is the second header the item
       // decoration looks for.
       total.add(parentHeaderGroup);

       if(parentData != null){
           total.addAll(parentData);
       }
       return total;
   }

    class RelationshipItemHeader extends WaBaseRecycleItem<FansGroupModel> {


        /**
         * Every header row has this fixed 46dp height, whatever its text measures.
         */
        private final int mHeight = LayoutUtils.dpToPx(46);

        private TextView mTitle;
        private TextView mTag;
        private TextView mAdd;

        public RelationshipItemHeader(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mTitle = new TextView(context);
            mTitle.setTextColor(0xFF424242);
            mTitle.setTextSize(16);
            mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            addView(mTitle);

            mTag = new TextView(context);
            mTag.setTextColor(0xFF424242);
            mTag.setTextSize(16);
            mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            addView(mTag);

            mAdd = new TextView(context);
            mAdd.setTextColor(0xFF117BFD);
            mAdd.setTextSize(16);
            mAdd.setText("添加");
            addView(mAdd);
        }

        @Override
        protected void onModelChanged(final FansGroupModel model) {
            // Rows may be bound before a model is set; nothing is shown then.
            if(model == null){
                return;
            }
            // the last three characters are the tag, the rest is the (ellipsizable) name
            mTitle.setText(model.title.substring(0, model.title.length() - 3));
            mTag.setText(model.title.substring(model.title.length() - 3));

            mAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FansGroupInviteDialog fansGroupInviteDialog;
                    int type;
                    // A parent-header title gives dialog type 1, and any other title, the child
                    // header included, gives type 2.
                    if(!model.title.endsWith("子圈") && model.title.endsWith("父圈")){
                        type = 1;
                    }else {
                        type = 2;
                    }
                    // The dialog receives the group being viewed, not the header model.
                    fansGroupInviteDialog = new FansGroupInviteDialog(getContext(), type, WaFansGroupRelationshipView.this.group);
                    // Once it closes, the relations load again with the group it invited.
                    AppManager.getInstance().pushPage(fansGroupInviteDialog, new DialogCallbacks.PageListenerAdapter() {
                        @Override
                        public void onDismissed() {
                            // Reloading clears the adapter first, so this can run any number of
                            // times without duplicating rows.
                            loadRelationships();
                        }
                    });
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The add label and tag are measured unconstrained, and the title gets what is left
            // after three 16dp gaps. At width 1080, 16dp=48px, add 150px and tag 144px, that gives
            // 1080-150-144-144=642px. AT_MOST lets a short title stay narrow so the tag follows it
            // closely.
            mAdd.measure(0, 0);
            mTag.measure(0, 0);
            mTitle.measure(MeasureSpec.makeMeasureSpec(width - mAdd.getMeasuredWidth() - LayoutUtils.dpToPx(16) * 3 - mTag.getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
            setMeasuredDimension(width, mHeight);

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // The title and add label share one top, 8dp above the row's bottom less the title
            // height. The tag starts where the title ends, so they read as one line.
            LayoutUtils.layout(mTitle, LayoutUtils.dpToPx(16), getMeasuredHeight() - mTitle.getMeasuredHeight() - LayoutUtils.dpToPx(8));
            LayoutUtils.layout(mTag, mTitle.getRight(), mTitle.getTop());
            LayoutUtils.layout(mAdd, getMeasuredWidth() - LayoutUtils.dpToPx(16) - mAdd.getMeasuredWidth(), getMeasuredHeight() - mTitle.getMeasuredHeight() - LayoutUtils.dpToPx(8));
        }
    }
}
