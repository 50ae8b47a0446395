/*
 * Drives the chat bar's face panel, which shows either a bind card while the user's face library
 * is unbound or a refreshable grid of favourite or searched faces, four per row. loadFavorites and
 * searchFaces fetch JSON and hand the array to addFaces. addFaces pulls each image src out of a
 * raw message, puts an "action" slot first, and groups the strings into FaceRowData rows for the
 * adapter. Each WaFaceRow binds up to four FaceItemView cells: a tap forwards the cell's string to
 * faceSelectListener, and a long press sends the face as an image message. The bind card's tap and
 * loadFavorites' retry chain share the polling flag.
 */
package cn.fenbedex.talkmoment.chat.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.UiTask;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultListener;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.AppManager;
import cn.fenbedex.talkmoment.chat.data.ChatDataItem;
import cn.fenbedex.talkmoment.chat.data.ImageListModel;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.talkmoment.framework.yang.recycleview.WaRecycleView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ChatMessage;
import unnamed.DimensionHelper;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.MessageParser;
import unnamed.MessageSender;
import unnamed.NetworkCallbacks;
import unnamed.RefreshConfig;
import unnamed.RefreshView;
import unnamed.AppState;
import unnamed.UserSession;

public class WaFacePlugin extends ViewGroup {
    /**
     * This field initializer runs after the ViewGroup super constructor, so getContext() already
     * returns the context. The constructor then wires the card's click and hides it.
     */
    private FaceLibraryCard headerView = new FaceLibraryCard(getContext());

    private WaRecycleView<FaceRowData> faceRecycleView;
    private WaRecycleAdapter faceAdapter;
    private RefreshView refreshView;

    private ResultListener<String> faceSelectListener;
    /**
     * Holds the cell most recently bound to the "action" slot; refreshActionItem re-checks its
     * icon.
     */
    private FaceItemView actionFaceItem;
    // True while a polling chain started by the bind tap runs, so further taps start no second one.
    private boolean polling;


    /**
     * Clears the grid, shows loading and fetches the user's favourites. An err_no of -1 shows the
     * bind card, and any other value shows the list. With refresh true, each -1 reply schedules
     * another fetch 500 ms later, so the chain ends at the first reply that is not -1 or that
     * fails to parse.
     */
    private void loadFavorites(final boolean refresh) {
        refreshView.showLoading();
        faceAdapter.clear();
        NetworkCallbacks.get("https://chatbot.api.app.example/image/battle/user/lego/get/favorite?uid=" + UserSession.getInstance().getUid(), new NetworkCallbacks.ResultCallback() {
            @Override
            public void onResult(Exception e, String raw) {
                Logger.debug("dev: load face:" + raw);
                // Cleared on every reply. Only the unbound branch below sets it again, so a bound
                // reply or a parse failure ends the chain and lets the next bind tap start a new
                // one.
                polling = false;
                try {
                    JSONObject ret = new JSONObject(raw);
                    if (ret.getInt("err_no") == -1) {
                        // Library not bound yet: show the bind card and, if asked, check again shortly
                        headerView.setVisibility(View.VISIBLE);
                        refreshView.setVisibility(View.GONE);
                        polling = refresh;
                        // Posted even when refresh is false, in which case the task does nothing.
                        AppManager.getInstance().postDelayed(new UiTask() {
                            @Override
                            public void run() {
                                if (refresh) {
                                    loadFavorites(true);
                                }
                            }
                        }, 500);
                    } else {
                        headerView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                        // Each object in result.list is expected to carry the raw message text in
                        // its R field.
                        JSONArray array = ret.getJSONObject("result").getJSONArray("list");
                        addFaces(array);
                    }


                } catch (Exception e1) {
                    AppManager.getInstance().showToast("表情加载失败");
                }
                // Reached after either branch and after a caught failure, so the spinner is
                // dismissed in each of those cases.
                refreshView.hideLoading();
            }
        });
    }

    /**
     * Appends rows to the adapter without clearing it, so callers clear first. Entries whose R
     * gives an empty src are dropped. Example: six usable faces make seven strings (action plus
     * six), giving rows [action, f1, f2, f3] and [f4, f5, f6].
     */
    private void addFaces(JSONArray array) {
        try {
            // The first slot is the action button; faces are grouped four per row
            ArrayList<String> faces = new ArrayList<>();
            faces.add("action");
            for (int i = 0; i < array.length(); ++i)   {
                String face = extractImageSrc(array.getJSONObject(i).getString("R"));
                if (!AppState.isEmpty(face)){
                    faces.add(face);
                }
            }
            ArrayList<FaceRowData> faceRowDataList = new ArrayList<>();
            FaceRowData faceRowData = new FaceRowData();
            for (int i = 0; i < faces.size(); ++i) {
                String face = faces.get(i);
                // A new row starts at indices 0, 4, 8 and so on.
                if (i % 4 ==0) {
                    faceRowData = new FaceRowData();
                }
                faceRowData.faces.add(face);
                // A row is added once its fourth cell is filled, or with the last face.
                if (i % 4 == 3 || i == faces.size() - 1) {
                    faceRowDataList.add(faceRowData);
                }
            }
            // Rows are added only here, at the end, so any exception while building them (for
            // example an entry without R) leaves the adapter unchanged.
            faceAdapter.addAll(faceRowDataList);
        } catch (Exception e) {

        }
    }


    /**
     * Parses the raw text, takes the first message, and reads src from the JSON content of that
     * message's image data model. It returns an empty string when nothing parses or any step
     * throws, for example when the data model is not an ImageListModel; addFaces treats that as an
     * entry to skip.
     */
    private String extractImageSrc(String raw) {
        ArrayList<ChatMessage> messages = MessageParser.parse(raw, "15280");
        if (messages.size() >= 1) {
            try {
                ChatMessage message = messages.get(0);
                ChatDataItem item = new ChatDataItem(message);
                ImageListModel model = (ImageListModel) item.getDataModel();
                JSONObject object = new JSONObject(model.content);
                return object.optString("src");

            } catch (Exception e) {
                Logger.debug("dev: extract image fail:" + e.getLocalizedMessage());
            }

        }
        return "";
    }

    /**
     * Re-chooses the action cell's camera icon from its current screen position, and does nothing
     * until an action cell has been bound.
     */
    public void refreshActionItem() {
        if (actionFaceItem != null) {
            actionFaceItem.updateActionIcon();
        }
    }

    /**
     * Builds the hidden bind card and the grid inside a RefreshView, then starts one favourites
     * load without polling, which decides which of the two is shown.
     */
    public WaFacePlugin(Context context) {
        super(context);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the released mini program through the WeChat SDK with the current uid
                // in its start path.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";
                req.path = "pages/index/index?from=liaodian&uid=" + UserSession.getInstance().getUid();
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
                // Starts polling at once, unless a chain already runs; it continues until the
                // library reports bound after the mini program binds it.
                if (!polling) {
                    polling = true;
                    loadFavorites(true);
                }
            }
        });
        addView(headerView);
        // Stays hidden until loadFavorites gets an unbound reply.
        headerView.setVisibility(GONE);

        // Every row is a WaFaceRow and viewType is not consulted.
        faceRecycleView = new WaRecycleView<FaceRowData>(context) {
            @Override
            protected WaBaseRecycleItem<FaceRowData> getItemView(ViewGroup parent, int viewType) {
                return new WaFaceRow(getContext());
            }
        };
        faceAdapter = faceRecycleView.getAdapter();

        // The empty state shows only the icon, offset 50 dp from the top.
        RefreshConfig config = new RefreshConfig();
        config.emptyText = "";
        config.emptyIcon = R.drawable.no_faces;
        config.offsetTop = DimensionHelper.dpToPx(context, 50);

        refreshView = new RefreshView(context);
        refreshView.setContent(faceRecycleView);
        refreshView.hideLoading();
        refreshView.setConfig(config);
        addView(refreshView);

        // With refresh false, an unbound reply shows the bind card but starts no polling chain.
        loadFavorites(false);
    }

    public void setFaceSelectListener(ResultListener<String> faceSelectListener) {
        this.faceSelectListener = faceSelectListener;
    }

    /**
     * Replaces the grid with the search results for keyword, asking for at most 100. The result
     * array holds the same entry shape that addFaces reads. It leaves the bind card and the
     * polling flag alone, and a reply that fails to parse leaves the grid empty.
     */
    public void searchFaces(String keyword) {
        faceAdapter.clear();
        refreshView.showLoading();
        NetworkCallbacks.get("https://chatbot.api.app.example/image/battle/search/by/text?text=" + URLEncoder.encode(keyword) +"&uid=0&limit=100", new NetworkCallbacks.ResultCallback() {
            @Override
            public void onResult(Exception e, String raw) {
                try {
                    JSONObject ret = new JSONObject(raw);
                    JSONArray array = ret.getJSONArray("result");
                    addFaces(array);
                } catch (Exception e1) { }

                refreshView.hideLoading();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both children fill the whole panel at the same origin, so only their visibility decides
        // which one is seen.
        DimensionHelper.setSize(headerView, width ,height);
        DimensionHelper.setSize(refreshView, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DimensionHelper.setPosition(headerView, 0, 0);
        DimensionHelper.setPosition(refreshView, 0, 0);
    }

    /**
     * Lays out the bind card as a centred icon, then a title, description and button with fixed dp
     * heights and 16 dp side margins. No child has its own click listener, so taps reach the
     * card's listener set in the WaFacePlugin constructor.
     */
    class FaceLibraryCard extends ViewGroup {
        private ImageView iconView;
        private TextView titleView;
        private TextView descriptionView;
        private TextView bindButton;
        public FaceLibraryCard(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            iconView = new ImageView(getContext());
            iconView.setImageResource(R.drawable.face_library);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(iconView);
            titleView = new TextView(getContext());
            titleView.setText("我的表情库");
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(18);
            titleView.setTextColor(0xff424242);
            addView(titleView);
            descriptionView = new TextView(getContext());
            descriptionView.setTextColor(0xff999999);
            descriptionView.setText("最好用、最智能的斗图表情库小程序，100万云端表情，无限收藏上限，是你斗图怼图的无上利器");
            descriptionView.setGravity(Gravity.CENTER);
            descriptionView.setLineSpacing(DimensionHelper.dpToPx(getContext(),4), 1f);
            descriptionView.setTextSize(13);
            addView(descriptionView);
            bindButton = new TextView(getContext());
            bindButton.setTextSize(16);
            bindButton.setTextColor(Color.WHITE);
            bindButton.setGravity(Gravity.CENTER);
            bindButton.setText("前往绑定我的表情库");
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DimensionHelper.dpToPx(context, 4));
            drawable.setColor(0xff1fa114);
            bindButton.setBackground(drawable);
            addView(bindButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            DimensionHelper.setWidth(iconView, DimensionHelper.dpToPx(getContext(), 64));
            // Subtracting 32 dp leaves 16 dp on each side, matching the x offset used in onLayout.
            int contentWidth = width - DimensionHelper.dpToPx(getContext(), 32);
            DimensionHelper.setSize(titleView, contentWidth, DimensionHelper.dpToPx(getContext(), 24));
            DimensionHelper.setSize(descriptionView, contentWidth, DimensionHelper.dpToPx(getContext(), 48));
            DimensionHelper.setSize(bindButton, contentWidth, DimensionHelper.dpToPx(getContext(), 40));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Example: a card 360 px wide with an icon measured at 64 px places the icon at x =
            // (360 - 64) / 2 = 148.
            int x = (getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
            int y = DimensionHelper.dpToPx(getContext(),16);
            DimensionHelper.setPosition(iconView, x , y);
            x = DimensionHelper.dpToPx(getContext(),16);
            // The title sits directly under the icon, the description 8 dp below the title, and
            // the button 16 dp below the description.
            DimensionHelper.setPosition(titleView, x, iconView.getBottom());
            y = titleView.getBottom() + DimensionHelper.dpToPx(getContext(), 8);
            DimensionHelper.setPosition(descriptionView, x, y);
            y = descriptionView.getBottom() + DimensionHelper.dpToPx(getContext(), 16);
            DimensionHelper.setPosition(bindButton, x, y);
        }
    }

    /**
     * A grid cell that holds either a face image URL or the literal "action" slot. bindFace must
     * run before any tap, since both listeners read faceSrc.
     */
    class FaceItemView extends FrameLayout {
        private String faceSrc;
        private ImageView faceImage;
        private ResultListener<String> selectListener;
        public FaceItemView(Context context) {
            super(context);
            faceImage = new ImageView(getContext());
            addView(faceImage);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap logs the same event and then reports faceSrc, which is "action"
                    // for the action cell.
                    Analytics.getInstance().onEvent(getContext(), "input_heartbtn_search");
                    selectListener.onResult(null, faceSrc);
                    if (faceSrc.equals("action")) {
                        updateActionIcon();
                    }
                }
            });

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press on the action cell is not consumed.
                    if (faceSrc.equals("action")) {
                        return false;
                    }
                    // A long press on a face sends it straight away as an image message whose
                    // content carries only src.
                    ImageListModel listModel = new ImageListModel("{'src':'"+faceSrc+"'}");
                    MessageSender.getInstance().send(listModel);
                    return true;
                }
            });
        }

        private void updateActionIcon() {
            if (faceSrc.equals("action")) {
                // Icon depends on where the item sits on screen, so wait for layout
                AppManager.getInstance().postDelayed(new UiTask() {
                    @Override
                    public void run() {
                        Logger.debug("dev:WaUI.getTopOnScreen(this):" + DimensionHelper.getTopOnScreen(FaceItemView.this));
                        // Runs 100 ms after the request. A nonzero top above 240 dp gets the up
                        // icon, and anything else, including 0, gets the down icon. Example: on a
                        // screen at 2x density 240 dp is 480 px, so a top of 300 px gets the up
                        // icon.
                        if (DimensionHelper.getTopOnScreen(FaceItemView.this) != 0 && DimensionHelper.getTopOnScreen(FaceItemView.this) < DimensionHelper.dpToPx(getContext(), 240)) {
                            faceImage.setImageResource(R.drawable.face_camera_up);
                        } else {
                            faceImage.setImageResource(R.drawable.face_camera_down);
                        }
                    }
                }, 100);
            }
        }

        public void setSelectListener(ResultListener<String> selectListener) {
            this.selectListener = selectListener;
        }

        /**
         * Rows are recycled, so a cell may switch between the action slot and a face. Binding the
         * action slot makes this cell actionFaceItem.
         */
        public void bindFace(String faceSrc) {
            this.faceSrc = faceSrc;
            if (faceSrc.equals("action")) {
                actionFaceItem = this;
                updateActionIcon();
            } else {
                ImageLoader.with(getContext()).load(faceSrc).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(faceImage);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            DimensionHelper.setSize(faceImage, w, h);
            setMeasuredDimension(w ,h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            DimensionHelper.setPosition(faceImage, 0, 0);
        }
    }

    /**
     * Holds one to four strings. The first row of each addFaces batch begins with "action".
     */
    class FaceRowData {
        public ArrayList<String> faces = new ArrayList<>();
    }

    /**
     * Always has four cells. Each cell's tap is forwarded to faceSelectListener, which is read at
     * tap time, so a listener set after the rows are built still receives taps.
     */
    class WaFaceRow extends WaBaseRecycleItem {
        private ArrayList<FaceItemView> mFaceItems = new ArrayList<FaceItemView>();
        private int mPadding = DimensionHelper.dpToPx(getContext(), 8);
        private int mGap = DimensionHelper.dpToPx(getContext(), 4);
        public WaFaceRow(Context context) {
            super(context);
            for (int i = 0; i < 4; ++i) {
                FaceItemView item = new FaceItemView(getContext());
                item.setSelectListener(new ResultListener<String>() {
                    @Override
                    public void onResult(Exception err, String result) {
                        faceSelectListener.onResult(null, result);
                    }
                });
                mFaceItems.add(item);
                addView(item);
            }
        }

        @Override
        protected void onModelChanged(Object o) {
            FaceRowData faceRowData = (FaceRowData) o;
            // The last row built by addFaces may hold fewer than four faces; its spare cells are
            // hidden.
            for (int i = 0; i < faceRowData.faces.size(); ++i) {
                String face = faceRowData.faces.get(i);
                // Cells beyond faces.size() keep their previous binding; the next loop hides them.
                FaceItemView item = mFaceItems.get(i);
                item.bindFace(face);
            }
            for (int i = 0; i < mFaceItems.size(); ++i) {
                // INVISIBLE rather than GONE keeps each hidden cell's slot in the row.
                mFaceItems.get(i).setVisibility(i < faceRowData.faces.size() ? VISIBLE : INVISIBLE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The width is split into four cells after three paddings and three gaps. Example: w =
            // 1080 at 2x density (padding 16, gap 8) gives (1080 - 48 - 24) / 4 = 252.
            int itemSize = (w - mPadding * 3 - mGap * 3) / 4;
            for (int i = 0; i < mFaceItems.size(); ++i) {
                DimensionHelper.setWidth(mFaceItems.get(i), itemSize);
            }
            // Row height is one cell width plus a gap, which separates the rows vertically.
            setMeasuredDimension(w, itemSize + mGap);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Cells start one padding in and each advances by its width plus a gap. With the
            // numbers above, x = 16, 276, 536 and 796, so the last cell ends at 1048.
            int x = mPadding;
            for (int i = 0; i < mFaceItems.size(); ++i) {
                FaceItemView item = mFaceItems.get(i);
                DimensionHelper.setPosition(item, x, 0);
                x += item.getMeasuredWidth() + mGap;
            }
        }
    }
}
