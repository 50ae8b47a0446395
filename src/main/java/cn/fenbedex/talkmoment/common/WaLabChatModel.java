/*
 * Stores chat messages as rows of the lab_chat_history SQLite table and exposes them as
 * ChatMessage and RoomChatItem. Columns 1 to 4 hold create time, room, message id and a unique
 * message key. The static helpers query these by room and time in pages of 40, by key, or for the
 * highest message id among private_ or expert_ rooms. State is kept twice, as the persisted JSON
 * string mState and the in-memory WaChatStateModel, and setStateModel and setState keep the two in
 * step. genMessageKey runs before each write, because insertFetchAndKeepTransient and update rely
 * on the key to find or save the row.
 */
package cn.fenbedex.talkmoment.common;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.ResultCallback2;
import cn.fenbedex.corelib.core.sqlite.ColumnId;
import cn.fenbedex.corelib.core.sqlite.Indexed;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.NotPersisted;
import cn.fenbedex.corelib.core.sqlite.SimpleTableBinding;
import cn.fenbedex.corelib.core.sqlite.SqliteColumn;
import cn.fenbedex.corelib.core.sqlite.SqliteReader;
import cn.fenbedex.corelib.core.sqlite.TableBinding;
import cn.fenbedex.corelib.core.sqlite.TableUpgradeListener;
import cn.fenbedex.corelib.core.sqlite.Unique;
import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.common.base_model.ChatMessage;
import cn.fenbedex.talkmoment.common.base_model.ChatMessageDraft;
import cn.fenbedex.talkmoment.common.base_model.ChatStateModel;
import cn.fenbedex.talkmoment.common.base_model.WaChatStateModel;
import cn.fenbedex.talkmoment.common.room.chat.RoomChatItem;
import cn.fenbedex.talkmoment.framework.yang.json.JsonMapper;

import java.util.List;

import unnamed.AppState;
import unnamed.ChatStateUpdater;
import unnamed.SqliteQuery;

public class WaLabChatModel extends LeSqliteEntityNew implements ChatMessage, RoomChatItem {
    private static class TableName {
        public static String tableName = "lab_chat_history";
    }
    public String mData = "";

    @ColumnId(id = 2)
    @Indexed
    public String mRoom = "";

    public String mState = "{}";

    @ColumnId(id = 1)
    @Indexed
    public long mCreateTime = System.currentTimeMillis();

    @ColumnId(id = 3)
    @Indexed
    public long mMessageId;

    @ColumnId(id = 4)
    @Unique
    public String mMessageKey;

    /**
     * Fields marked NotPersisted are kept out of the table and live only on this object.
     */
    @NotPersisted
    private Object mExtraData;

    public String mType;

    @NotPersisted
    public Object mDataModel;

    public String mSummary;

    @NotPersisted
    private WaChatStateModel mStateModel;

    @NotPersisted
    private boolean mIsRefer;

    @NotPersisted
    public long mLikeSum;

    @NotPersisted
    public ChatStateUpdater mStateUpdater;

    public String mUploadImage;

    public String mFrom;
    public String mTo;

    public WaLabChatModel() {
        mStateUpdater = new ChatStateUpdater(this);
    }

    /**
     * mMessageId stays 0 here, so a message built from a draft gets a time-based key.
     */
    public WaLabChatModel(ChatMessageDraft draft) {
        mType = draft.type;
        mData = draft.data;
        mDataModel = draft.dataModel;
        mSummary = draft.summary;
        mCreateTime = draft.createTime;
        mStateUpdater = new ChatStateUpdater(this);
    }

    public static void insertFetchAndKeepTransient(final WaLabChatModel chat) {
        // Returns early for null or for a message already stored (db id not -1). mStateModel must
        // be set before the call, since its string form is written into mState. When no row has
        // the same key, the message is inserted and only the new db id is copied back, so this
        // object and its in-memory fields stay the ones in use. When a row exists, its db id is
        // adopted and nothing is inserted, so a repeat call with the same key adds no duplicate.
        if (chat == null) return;
        if (chat.getDbId() != -1) return;

        chat.mState = chat.mStateModel.toString();
        chat.genMessageKey();
        queryMessage(chat.mMessageKey, new ResultCallback2<WaLabChatModel>() {
            @Override
            public void onResult(WaLabChatModel model) {
                if (model == null) {
                    WaLabChatModel new_model = (WaLabChatModel) insertFetch(chat);
                    if (new_model == null) return;
                    chat.mDbId = new_model.mDbId;
                    return;
                }

                chat.mDbId = model.mDbId;
            }
        });
    }

    public static TableBinding bindTable() {
        // All three table hooks do nothing.
        TableUpgradeListener tableChangeListener = new TableUpgradeListener() {
            @Override
            public void onCreate(SQLiteDatabase db) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }

            @Override
            public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion, TableBinding table) {

            }
        };

        return new SimpleTableBinding(WaLabChatModel.class, TableName.tableName, tableChangeListener);
    }

    private static SqliteColumn getTimeColumn() {
        // The numbers passed to getColumn match the ColumnId annotations: 1 time, 2 room, 3
        // message id, 4 key.
        return getColumn(WaLabChatModel.class, 1);
    }

    private static SqliteColumn getMessageColumn() {
        return getColumn(WaLabChatModel.class, 3);
    }

    private static SqliteColumn getMessageKeyColumn() {
        return getColumn(WaLabChatModel.class, 4);
    }

    private static SqliteColumn getRoomColumn() {
        return getColumn(WaLabChatModel.class, 2);
    }

    public static void queryHistory(String room, long index, final ResultCallback2<List> callback) {
        // Fetches rows of one room strictly older than index, newest first, capped at 40; passing
        // the current time yields the latest page. The loop over the results does nothing, so the
        // list reaches the callback as loaded, null included.
        new SqliteQuery.Builder(WaLabChatModel.class)
                .where(lessSelection(getTimeColumn(), index) + " AND " + equalSelection(getRoomColumn(), room))
                .orderBy(getTimeColumn()).setAscending(false).limit(40).callback(new SqliteReader.ResultListener() {
            @Override
            public void onLoaded(List list) {
                if (list != null && !list.isEmpty()) {
                    for (Object object : list) {
                        if (object instanceof WaLabChatModel) {
                        }
                    }
                }
                callback.onResult(list);
            }
        }).build().execute();
    }

    public static long getPrivateMaxMessageId() {
        // Runs synchronously through the return value of execute. It takes the row with the
        // largest positive message id among rooms matched by the LIKE on "private_", or returns 0
        // when there is none.
        List<WaLabChatModel> models = new SqliteQuery.Builder(WaLabChatModel.class)
                .where(largeSelection(getMessageColumn(), 0L) + " AND " + likeSelection(getRoomColumn(), "private_", true, false))
                .orderBy(getMessageColumn()).setAscending(false).limit(1).build().execute();
        if (models == null || models.isEmpty()) {
            return 0;
        } else {
            return models.get(0).mMessageId;
        }
    }

    public static long getExpertMaxMessageId() {
        // Works the same way as the private variant, but for rooms matched on "expert_".
        List<WaLabChatModel> models = new SqliteQuery.Builder(WaLabChatModel.class)
                .where(largeSelection(getMessageColumn(), 0L) + " AND " + likeSelection(getRoomColumn(), "expert_", true, false))
                .orderBy(getMessageColumn()).setAscending(false).limit(1).build().execute();

        if (models == null || models.isEmpty()) {
            return 0;
        } else {
            return models.get(0).mMessageId;
        }
    }

    public static void deleteRoom(String room) {
        // An empty room name returns before any delete is issued.
        if (AppState.isEmpty(room)) return;
        delete(WaLabChatModel.class, equalSelection(getRoomColumn(), room));
    }

    public static void queryMessage(String key, final ResultCallback2<WaLabChatModel> callback) {
        SqliteQuery.Builder reader = new SqliteQuery.Builder(WaLabChatModel.class).where(equalSelection(getMessageKeyColumn(), key));

        reader.callback(new SqliteReader.ResultListener() {
            @Override
            public void onLoaded(List list) {
                // A missing key yields null; with several matches only the first row is passed on.
                if (list == null || list.isEmpty()) {
                    callback.onResult(null);
                    return;
                }

                callback.onResult((WaLabChatModel) list.get(0));
            }
        }).build().execute();
    }

    public static void queryHistoryByRoomAndTime(String room, long index, final ResultCallback2<List> callback) {
        // Unlike queryHistory, this matches create time exactly, still newest first and at most 40
        // rows.
        SqliteQuery.Builder reader = new SqliteQuery.Builder(WaLabChatModel.class).where(equalSelection(getTimeColumn(), index) + " AND " + equalSelection(getRoomColumn(), room)).orderBy(getTimeColumn()).setAscending(false).limit(40);

        reader.callback(new SqliteReader.ResultListener() {
            @Override
            public void onLoaded(List list) {
                callback.onResult(list);
            }
        }).build().execute();
    }

    public static void queryUnreadAndHistory(final String room, long index, final ResultCallback2<List> callback) {
        SqliteQuery.Builder reader = new SqliteQuery.Builder(WaLabChatModel.class).where(largeSelection(getTimeColumn(), index) + " AND " + equalSelection(getRoomColumn(), room)).orderBy(getTimeColumn()).setAscending(false);

        reader.callback(new SqliteReader.ResultListener() {


            @Override
            public void onLoaded(List list) {
                // Rows newer than index are fetched without a limit. If there are fewer than 40,
                // or the result is null, they are discarded and the latest 40 rows from
                // queryHistory are returned instead. So 5 unread rows yield the newest 40 rows of
                // the room, while 55 yield all 55.
                if (list == null || list.size() < 40) {
                    queryHistory(room, System.currentTimeMillis(), callback);
                } else {
                    callback.onResult(list);
                }

            }
        }).build().execute();
    }

    public long getDbId() {
        return mDbId;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public Object getDataModel() {
        return mDataModel;
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public long getTime() {
        return mCreateTime;
    }

    @Override
    public void setStateModel(ChatStateModel model) {
        // Other ChatStateModel types are ignored and the previous state is kept. A
        // WaChatStateModel is also written out to mState so the persisted string matches.
        if (model instanceof WaChatStateModel) {
            mStateModel = (WaChatStateModel) model;
            mState = mStateModel.toString();
        }
    }

    @Override
    public WaChatStateModel getStateModel() {
        return mStateModel;
    }

    public void setState(String state) {
        mState = state;
        // Works the other way round: the string is parsed back into the in-memory model.
        mStateModel = JsonMapper.fromJson(WaChatStateModel.class, state);
    }

    @Override
    public long getSortValue() {
        return mCreateTime;
    }

    @Override
    public void update() {
        // Only rows already stored are updated. The key is regenerated first because mMessageId
        // may have changed since the insert. Exceptions from the write are swallowed.
        if (mDbId == -1) return;

        genMessageKey();
        try {
            update(this);
        } catch (Exception e) {
        }
    }

    public String genMessageKey() {
        // A message id takes precedence over the create time: id 12345 gives "12345". With id 0
        // and create time 1500 the key is "1500_", and the suffix keeps time keys apart from id
        // keys with the same digits.
        if (mMessageId != 0) {
            mMessageKey = mMessageId + "";
        } else {
            mMessageKey = mCreateTime + "_";
        }
        return mMessageKey;
    }

    @Override
    public Object getExtraData() {
        return mExtraData;
    }

    @Override
    public void setExtraData(Object object) {
        mExtraData = object;
    }

    @Override
    public void setData(String data) {
        mData = data;
    }

    @Override
    public void setType(String type) {
        mType = type;
    }

    @Override
    public long getUniqueId() {
        return mMessageId;
    }

    @Override
    public boolean didSkipUnReadCheck() {
        // Notifications, and messages whose mFrom is this user's "userbot_" id, skip the unread
        // check.
        if ("notification".equals(mType)) return true;

        if (("userbot_"+ UserSession.getUid()).equals(mFrom)) {
            return true;
        } else {
            return false;
        }
    }

    public ChatStateUpdater getStateUpdater() {
        // Recreated on demand if the field is null; both constructors already set it.
        if (mStateUpdater == null) {
            mStateUpdater = new ChatStateUpdater(this);
        }
        return mStateUpdater;
    }

    @Override
    public Object getModel() {
        return this;
    }
}
