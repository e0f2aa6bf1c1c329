package ru.evdano.sort.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.evdano.sort.MainApplication;

/**
 * SQLite helper for game data.
 * Stores user purchases, puzzles, and per-puzzle user results in local database.
 */
public final class GameDatabaseHelper extends SQLiteOpenHelper {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * helper.
     */
    public static volatile GameDatabaseHelper instance;

    public static final Companion COMPANION = new Companion(null);

    public GameDatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onUpgrade only when this version number rises.
        super(context, "ballsortblockitdb", /* factory= */ null, /* version= */ 1);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Lazily creates one helper bound to the application context. The second null check inside
         * the lock stops two threads from both creating one.
         */
        public final GameDatabaseHelper getInstance() {
            if (GameDatabaseHelper.instance == null) {
                synchronized (GameDatabaseHelper.class) {
                    if (GameDatabaseHelper.instance == null) {
                        GameDatabaseHelper.instance = new GameDatabaseHelper(MainApplication.getInstance());
                    }
                }
            }

            return GameDatabaseHelper.instance;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableQuery = UserPurchaseDao.INSTANCE.getCreateTableSql();
        db.execSQL(createTableQuery);
        // ON CONFLICT REPLACE on puzzle_id turns a repeat insert into delete-plus-insert. A
        // re-synced puzzle replaces its row, gets a new puzzle_auto_id, and is never duplicated.
        String createPuzzleTableQuery = "CREATE TABLE puzzle" + "(puzzle_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," + "puzzle_id TEXT, " + "data TEXT, " + "level INTEGER, " + "best_solution INTEGER, " + "status INTEGER, " + "puzzle_unlocked INTEGER, " + "is_masked INTEGER, " + "creation_time INTEGER, " + "last_modification_time INTEGER, " + "UNIQUE (puzzle_id) ON CONFLICT REPLACE);";
        db.execSQL(createPuzzleTableQuery);
        // The same replace rule keeps at most one result row per puzzle_id.
        String createUserPuzzleDataTableQuery = "CREATE TABLE user_puzzle_data" + "(puzzle_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," + "puzzle_id TEXT, " + "win_count INTEGER, " + "lose_count INTEGER, " + "best_move_record INTEGER, " + "upsync_pending INTEGER, " + "last_modification_time INTEGER, " + "UNIQUE (puzzle_id) ON CONFLICT REPLACE);";
        db.execSQL(createUserPuzzleDataTableQuery);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
