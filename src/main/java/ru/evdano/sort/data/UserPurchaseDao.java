/*
 * Stores in-app purchase records in the user_purchase table and answers queries over them:
 * listing, lookup by order id, pending sync, ownership checks and summed product units. Each query
 * takes the shared writable database from GameDatabaseHelper and reads rows through
 * readUserPurchase. Caught errors are reported to Firebase Crashlytics, and the method falls back
 * to an empty list, an empty UserPurchase, false or 0. getCreateTableSql defines the schema these
 * methods rely on, including one row per SKU, so savePurchase replaces any earlier record of the
 * same SKU.
 */
package ru.evdano.sort.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import ru.evdano.sort.wat.model.UserPurchase;

public final class UserPurchaseDao {

    /**
     * Shared instance; the class holds no fields.
     */
    public static final UserPurchaseDao INSTANCE = new UserPurchaseDao();

    /**
     * Builds a UserPurchase from the current row in the constructor's argument order; boolean
     * columns count as true only when they hold 1. Column names must match getCreateTableSql,
     * because a missing one is not checked.
     */
    @SuppressLint("Range")
    public UserPurchase readUserPurchase(Cursor cursor) {
        UserPurchase userPurchase = new UserPurchase(
                cursor.getString(cursor.getColumnIndex("purchase_sku_id")),
                cursor.getString(cursor.getColumnIndex("purchase_order_id")),
                cursor.getString(cursor.getColumnIndex("purchase_user_id")),
                cursor.getString(cursor.getColumnIndex("purchase_token")),
                cursor.getLong(cursor.getColumnIndex("purchase_time")),
                cursor.getInt(cursor.getColumnIndex("purchase_state")),
                cursor.getInt(cursor.getColumnIndex("purchase_is_acknowledged")) == 1,
                cursor.getInt(cursor.getColumnIndex("purchase_is_auto_renewing")) == 1,
                cursor.getLong(cursor.getColumnIndex("purchase_product_unit")),
                cursor.getInt(cursor.getColumnIndex("purchase_up_sync_pending")) == 1);
        return userPurchase;
    }

    /**
     * Returns every stored purchase, latest purchase_time first. The list is empty when the table
     * is empty; if an error interrupts the loop, the rows read so far are kept.
     */
    public List<UserPurchase> getAllPurchases() {
        final String queryString =
                "SELECT * FROM user_purchase ORDER BY purchase_time DESC";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        ArrayList<UserPurchase> result = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result.add(readUserPurchase(cursor));
                        while (cursor.moveToNext()) {
                            result.add(readUserPurchase(cursor));
                        }
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Picks the oldest purchase among the default SKUs from ProductIds that still has product
     * units and a purchase_state of 1 or 2. When none matches, an empty UserPurchase is returned
     * instead of null.
     */
    public UserPurchase getActivePurchase() {
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        // SKU ids are joined into a quoted IN list, so two SKUs x and y give IN ('x','y').
        final String queryString =
                "SELECT * FROM user_purchase WHERE purchase_sku_id IN ('" +
                        TextUtils.join("','", ProductIds.INSTANCE.getDefaultSkus()) + "')" +
                        " AND purchase_product_unit > 0" +
                        " AND purchase_state in (1,2)" +
                        " ORDER BY purchase_time ASC";
        Cursor cursor = db.rawQuery(queryString, null);
        UserPurchase result = new UserPurchase();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result = readUserPurchase(cursor);
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Lists purchases whose up-sync flag is still 1, newest first; savePurchase writes that flag
     * from getUpSyncPending, and the table defaults it to 1.
     */
    public List<UserPurchase> getPendingSyncPurchases() {
        final String queryString =
                "SELECT * FROM user_purchase WHERE purchase_up_sync_pending == 1 ORDER BY purchase_time DESC";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        ArrayList<UserPurchase> result = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result.add(readUserPurchase(cursor));
                        while (cursor.moveToNext()) {
                            result.add(readUserPurchase(cursor));
                        }
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Looks up a purchase by order id, passed as a bound parameter. Only the first matching row is
     * read, and an empty UserPurchase is returned when nothing matches.
     */
    public UserPurchase getPurchaseByOrderId(String orderId) {
        final String queryString =
                "SELECT * FROM user_purchase WHERE purchase_order_id = ?";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(orderId)});
        UserPurchase result = new UserPurchase();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result = readUserPurchase(cursor);
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    // Opens and commits its own transaction only when no database is passed in.
    public boolean savePurchase(SQLiteDatabase database, UserPurchase purchase) {
        // A null database means this call opens, commits and ends its own transaction; a database
        // passed in leaves commit or rollback to the caller's transaction.
        boolean isNewTransaction = database == null;
        if (isNewTransaction) {
            database = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
            database.beginTransaction();
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("purchase_sku_id", purchase.getSkuId());
            contentValues.put("purchase_order_id", purchase.getOrderId());
            contentValues.put("purchase_user_id", purchase.getUserId());
            contentValues.put("purchase_token", purchase.getPurchaseToken());
            contentValues.put("purchase_time", purchase.getPurchaseTime());
            contentValues.put("purchase_is_auto_renewing", purchase.getAutoRenewing() ? 1 : 0);
            contentValues.put("purchase_state", purchase.getPurchaseState());
            contentValues.put("purchase_is_acknowledged", purchase.isAcknowledged() ? 1 : 0);
            contentValues.put("purchase_product_unit", purchase.getProductUnit());
            contentValues.put("purchase_up_sync_pending", purchase.getUpSyncPending() ? 1 : 0);
            // purchase_auto_id is not supplied, so each insert gets a new key. The UNIQUE
            // purchase_sku_id constraint plus CONFLICT_REPLACE deletes any earlier row for the
            // same SKU, keeping one row per SKU.
            database.insertWithOnConflict("user_purchase", null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (isNewTransaction) {
                database.setTransactionSuccessful();
            }
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (isNewTransaction) {
                database.endTransaction();
            }
        }
        // Reached only when building the values or the insert threw.
        return false;
    }

    /**
     * True when a row exists for the SKU with purchase_state 1 and the acknowledged flag set; only
     * the row count is checked, and no column is read.
     */
    public boolean hasAcknowledgedPurchase(String skuId) {
        final String queryString =
                "select purchase_auto_id" +
                        " from user_purchase" +
                        " where purchase_sku_id = ?" +
                        " and purchase_state = 1" +
                        " and purchase_is_acknowledged = 1";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(skuId)});
        boolean result = false;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * The same existence check for the fixed SKU remove_ads, accepting purchase_state 1 or 2 and
     * ignoring acknowledgement.
     */
    public boolean hasRemoveAdsPurchase() {
        final String queryString =
                "SELECT purchase_auto_id" +
                        " FROM user_purchase" +
                        " WHERE purchase_sku_id = 'remove_ads'" +
                        " AND purchase_state in (1,2)";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        boolean result = false;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Sums purchase_product_unit over rows of the default SKUs that have units left and a state of
     * 1 or 2. Since the table keeps one row per SKU, each SKU adds at most once: rows with 5 and
     * 10 units give 15.
     */
    public int getTotalProductUnits() {
        final String queryString =
                "select * from user_purchase" +
                " where purchase_sku_id IN ('" +
                        TextUtils.join("','", ProductIds.INSTANCE.getDefaultSkus()) +
                        "')" +
                        " AND purchase_product_unit > 0" +
                        " AND purchase_state in (1,2)";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        int result = 0;
        if (cursor != null) {
            try {
                // A fresh cursor sits before the first row, so moveToNext visits every row
                // including the first, and an empty result leaves 0.
                while (cursor.moveToNext()) {
                    result += cursor.getInt(cursor.getColumnIndex("purchase_product_unit"));
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public String getCreateTableSql() {
        // Returns the DDL for user_purchase, whose column names every query and readUserPurchase
        // use. The UNIQUE clause with ON CONFLICT REPLACE makes a second row for the same SKU
        // replace the first, even on plain inserts. When a row omits them, product units default
        // to 0 and the up-sync flag to 1.
        final String createTableSql = "CREATE TABLE user_purchase(" +
                "purchase_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_sku_id TEXT, " +
                "purchase_order_id TEXT, " +
                "purchase_user_id TEXT, " +
                "purchase_token TEXT, " +
                "purchase_time BIGINT, " +
                "purchase_state INTEGER, " +
                "purchase_is_acknowledged INTEGER, " +
                "purchase_is_auto_renewing INTEGER, " +
                "purchase_product_unit INTEGER DEFAULT 0, " +
                "purchase_up_sync_pending INTEGER DEFAULT 1," +
                " UNIQUE (purchase_sku_id) ON CONFLICT REPLACE);";
        return createTableSql;
    }

}
