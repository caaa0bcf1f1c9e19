/*
 * Stores cached orders in a single SQLite table behind static helpers. Every call goes through
 * db(), which keeps one open helper for the application context and creates the table on first
 * use. insertData writes a full row, updateData rewrites only the four progress columns, and the
 * query helpers rebuild CacheOrderInfo objects from the columns in COLUMNS order.
 * deleteThreeDayData drops rows by creation time.
 */
package cn.evtelix.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 订单缓存：SQLite 表 cache_order(库 evtelix_order.db)，值一律以参数传入
 */
public class OrderDbUtils {

    private static final String DB_NAME = "evtelix_order.db";
    private static final String TABLE = "cache_order";
    /**
     * Three days is 3 × 86,400,000 = 259,200,000 ms.
     */
    private static final long KEEP_MS = TimeUnit.DAYS.toMillis(3);

    /**
     * This order must match the indexes read in query (0 = order_id … 13 = amount); reordering it
     * without changing query mixes up fields.
     */
    private static final String[] COLUMNS = {"order_id", "price", "create_time", "status", "query_count",
            "need_query", "create_date", "is_report", "notify_url", "form_id", "aid", "user_id",
            "product_name", "amount"};

    /**
     * The helper is cached together with the context it was built from, so it can be rebuilt if a
     * different application context arrives.
     */
    private static OrderDbHelper helper;
    private static Context helperContext;

    private static class OrderDbHelper extends SQLiteOpenHelper {
        OrderDbHelper(Context context) {
            // Version 1 means onUpgrade never runs for an existing version-1 database.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // order_id is the primary key, and create_time is an INTEGER so the age filter
            // compares numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (order_id TEXT PRIMARY KEY, price INTEGER,"
                    + " create_time INTEGER, status INTEGER, query_count INTEGER, need_query INTEGER,"
                    + " create_date TEXT, is_report INTEGER, notify_url TEXT, form_id TEXT, aid TEXT,"
                    + " user_id TEXT, product_name TEXT, amount INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * synchronized keeps two threads from building two helpers at once; the application context is
     * used so that no activity is held.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            helper = new OrderDbHelper(app);
            helperContext = app;
        }
        // The first call creates the file and runs onCreate; later calls return the open database.
        return helper.getWritableDatabase();
    }

    /** 打开(首次时建立)订单库 */
    public static void createDb(Context context) {
        // Calling this early only makes sure the file and table exist.
        db(context);
    }

    public static void insertData(Context context, CacheOrderInfo order) {
        ContentValues values = new ContentValues();
        values.put("order_id", order.getOrderId());
        values.put("price", order.getPrice());
        // A non-numeric createTime throws here, before anything is written.
        values.put("create_time", Long.parseLong(order.getCreateTime()));
        values.put("create_date", order.getCreateDate());
        values.put("notify_url", order.getNotifyUrl());
        values.put("form_id", order.getFormId());
        values.put("aid", order.getAid());
        values.put("user_id", order.getUserId());
        values.put("product_name", order.getProductName());
        values.put("amount", order.getAmount());
        putProgress(values, order);
        // CONFLICT_REPLACE turns a repeated order id into a full overwrite, which also resets the
        // progress columns to the passed object's values.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 记录查询结果：状态、查询次数、是否仍需查询、是否已上报 */
    public static void updateData(Context context, CacheOrderInfo order) {
        ContentValues values = new ContentValues();
        putProgress(values, order);
        // Only the four progress columns change; if no row has this order id, nothing is written
        // and no error is raised.
        db(context).update(TABLE, values, "order_id = ?", new String[]{order.getOrderId()});
    }

    private static void putProgress(ContentValues values, CacheOrderInfo order) {
        values.put("status", order.getStatus());
        values.put("query_count", order.getQueryCount());
        values.put("need_query", order.getNeedQuery());
        values.put("is_report", order.getIsReport());
    }

    /** 订单号对应的缓存订单，没有时为 null */
    public static CacheOrderInfo queryData(Context context, String orderId) {
        // Because order_id is the primary key, the list has at most one element.
        ArrayList<CacheOrderInfo> list = query(context, "order_id = ?", orderId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** 该用户仍需查询支付结果的订单 */
    public static ArrayList<CacheOrderInfo> queryAllData(Context context, String userId) {
        return query(context, "user_id = ? AND need_query = 1", userId);
    }

    /** 删除三天前的订单 */
    public static void deleteThreeDayData(Context context) {
        // For example, with now = 1,000,000,000,000 the cutoff is 999,740,800,000, and rows
        // created before that are removed.
        long before = System.currentTimeMillis() - KEEP_MS;
        // The text argument is compared as a number because the column has INTEGER affinity.
        db(context).delete(TABLE, "create_time < ?", new String[]{String.valueOf(before)});
    }

    /**
     * Rows come back oldest first because the query orders by create_time; an empty result gives
     * an empty list, never null.
     */
    private static ArrayList<CacheOrderInfo> query(Context context, String selection, String arg) {
        ArrayList<CacheOrderInfo> list = new ArrayList<>();
        // A null argument is bound as an empty string, so the query still runs and matches only
        // rows whose column holds "".
        try (Cursor c = db(context).query(TABLE, COLUMNS, selection, new String[]{arg == null ? "" : arg},
                null, null, "create_time")) {
            while (c.moveToNext()) {
                // create_time is read back as a long and turned into a string, so it round-trips
                // through insertData's parseLong.
                CacheOrderInfo order = new CacheOrderInfo(c.getString(0), c.getInt(1), String.valueOf(c.getLong(2)),
                        c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6), c.getInt(7), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11));
                order.setProductName(c.getString(12));
                order.setAmount(c.getInt(13));
                list.add(order);
            }
        }
        return list;
    }
}
