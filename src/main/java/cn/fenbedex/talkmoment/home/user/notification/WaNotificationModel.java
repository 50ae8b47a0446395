/*
 * Database entity for one notification, stored in the table notification_1 through EntityTable,
 * with its message id as an indexed unique column and its time as an indexed column. Static
 * helpers build QueryBuilder queries on those two columns and pass the results to callbacks: an
 * insert guarded by a message id lookup, a history query, an unread check and an unread list. The
 * red point flag is transient and lives only on the in-memory object.
 */
package cn.fenbedex.talkmoment.home.user.notification;

import android.database.sqlite.SQLiteDatabase;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.sqlite.Column;
import cn.fenbedex.corelib.core.sqlite.ColumnKey;
import cn.fenbedex.corelib.core.sqlite.EntityTable;
import cn.fenbedex.corelib.core.sqlite.Indexed;
import cn.fenbedex.corelib.core.sqlite.LeSqliteEntityNew;
import cn.fenbedex.corelib.core.sqlite.SqliteHelper;
import cn.fenbedex.corelib.core.sqlite.SqliteTable;
import cn.fenbedex.corelib.core.sqlite.TableListener;
import cn.fenbedex.corelib.core.sqlite.Transient;
import cn.fenbedex.corelib.core.sqlite.Unique;

import java.util.List;

import unnamed.ChatItem;
import unnamed.QueryBuilder;
import unnamed.TimedItem;

public class WaNotificationModel extends LeSqliteEntityNew implements TimedItem, ChatItem {
    /**
     * Not stored, so every row read back from the table starts with no red point until the caller
     * sets it.
     */
    @Transient
    public boolean mHasRed = false;
    /**
     * Column key 2 is what getIdColumn looks up; the message id is unique, and the lookup before
     * insert and getUniqueId rely on it.
     */
    @ColumnKey(key = 2)
    @Indexed
    @Unique
    public long mMessageId;
    @ColumnKey(key = 1)
    @Indexed
    public long mTime;
    public long mSendUid;
    public long mLegoId;
    public String mRoom;
    public long mMsgId;
    public long mReplyId;
    public String mData;
    public int mType;

    public static SqliteTable bindTable() {
        // This listener adds no work on create, upgrade or migrate.
        return new EntityTable(WaNotificationModel.class, TableNames.notificationTable, new TableListener() {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

            }

            @Override
            public void onMigrate(SQLiteDatabase db, int origin, int current, SqliteTable table) {

            }
        });
    }

    private static Column getIdColumn() {
        return getColumn(WaNotificationModel.class, 2);
    }

    private static Column getTimeColumn() {
        return getColumn(WaNotificationModel.class, 1);
    }

    public static void insertIfNotExit(final WaNotificationModel model) {
        new QueryBuilder.Builder(WaNotificationModel.class)
                .setCallback(new SqliteHelper.QueryCallback() {
                    @Override
                    public void onQueryResult(List list) {
                        // A null result inserts nothing; a row is inserted only when no stored row
                        // has the same message id.
                        if (list == null) {
                            return;
                        }
                        if (list.isEmpty()) {
                            SqliteHelper.insert(model);
                        }
                    }
                })
                .setSelection(equalSelection(getIdColumn(), model.mMessageId))
                .build()
                .execute();
    }

    public static void queryHistory(long time, final ResultCallback<List> callback) {
        new QueryBuilder.Builder(WaNotificationModel.class)
                .setSelection(lessSelection(getTimeColumn(), time))
                .setCallback(new SqliteHelper.QueryCallback() {
                    @Override
                    public void onQueryResult(List list) {
                        callback.onResult(list);
                    }
                }).build().execute();
    }

    public static void queryIfHasUnRead(long time, final ResultCallback<Boolean> callback) {
        new QueryBuilder.Builder(WaNotificationModel.class)
                .setSelection(largeSelection(getTimeColumn(), time))
                .setCallback(new SqliteHelper.QueryCallback() {
                    @Override
                    public void onQueryResult(List list) {
                        // Both a null and an empty result report false, so a failed query reads as
                        // nothing unread.
                        if (list == null || list.isEmpty()) {
                            callback.onResult(false);
                        } else {
                            callback.onResult(true);
                        }
                    }
                }).build().execute();
    }

    public static void queryUnRead(long time, final ResultCallback<List> callback) {
        new QueryBuilder.Builder(WaNotificationModel.class)
                .setSelection(largeSelection(getTimeColumn(), time))
                .setCallback(new SqliteHelper.QueryCallback() {
                    @Override
                    public void onQueryResult(List list) {
                        // too few unread items: fall back to the full history
                        if (list == null || list.size() < 40) {
                            queryHistory(System.currentTimeMillis(), callback);
                        } else {
                            callback.onResult(list);
                        }
                    }
                })
                .build().execute();
    }

    public static void insertFetchAndKeepTransient(WaNotificationModel model) {
        // A null model or a message id of 0 is never stored.
        if (model == null || model.mMessageId == 0L) {
            return;
        }

        // A db id other than −1 means the model is already stored, so no second insert is made.
        if (model.getDbId() != -1L) {
            return;
        }

        WaNotificationModel newModel = (WaNotificationModel) insertFetch(model);
        if (newModel == null) {
            return;
        }
        // Only the new db id is copied onto the caller's object, so its transient red point flag
        // stays as the caller set it.
        model.mDbId = newModel.mDbId;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public long getSortValue() {
        // Rows sort by time, the same value getTime returns.
        return mTime;
    }

    public long getDbId() {
        return mDbId;
    }

    @Override
    public long getUniqueId() {
        return mMessageId;
    }

    @Override
    public boolean isFromMySelf() {
        // Notifications are never treated as sent by the current user.
        return false;
    }

    private static class TableNames {
        public static String notificationTable = "notification_1";
    }
}
