/*
 * Reads and writes puzzle rows and per-puzzle user results in the app's SQLite database, taking
 * the shared writable database from GameDatabaseHelper on each call. Query methods build SQL, walk
 * the returned Cursor and turn rows into objects through readPuzzle or readUserPuzzleData. Errors
 * caught while reading are reported to Firebase Crashlytics, and the method then returns its
 * default value. The save methods upsert with CONFLICT_REPLACE and take an optional database, so
 * savePuzzles can run many saves inside one transaction. getPuzzleDisplayData combines the
 * per-level ordering by creation_time with getFirstActiveIdInNextLevel to work out a puzzle's
 * position and its neighbours.
 */
package ru.evdano.sort.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.PuzzleDisplayData;
import ru.evdano.sort.wat.model.PuzzleStatus;
import ru.evdano.sort.wat.model.UserPuzzleData;

public final class PuzzleDao {

    /**
     * Shared instance used by callers; the class holds no fields, so all state lives in the
     * database.
     */
    public static final PuzzleDao INSTANCE = new PuzzleDao();

    /**
     * Maps the current cursor row to a Puzzle without moving the cursor, so callers must position
     * it first. getColumnIndex returns -1 for a column not in the result set, and the annotation
     * only silences the lint warning about that, so every name used here must match a column the
     * query selects.
     */
    @SuppressLint("Range")
    public Puzzle readPuzzle(Cursor cursor) {
        Puzzle puzzle = new Puzzle();
        puzzle.setId(cursor.getString(cursor.getColumnIndex("puzzle_id")));
        // The data column holds JSON for a list of integer lists; PuzzleDataTypeToken supplies the
        // full generic type, which a plain Class argument cannot describe, so Gson can rebuild the
        // nested lists.
        puzzle.setData(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("data")),
                new PuzzleDataTypeToken().getType()));
        puzzle.setDifficultyLevelId(cursor.getInt(cursor.getColumnIndex("level")));
        puzzle.setBestSolution(cursor.getInt(cursor.getColumnIndex("best_solution")));
        puzzle.setStatusId(cursor.getInt(cursor.getColumnIndex("status")));
        // Flags are stored as integers, and only a stored 1 reads as true; any other value gives
        // false.
        puzzle.setPuzzleUnlocked(cursor.getInt(cursor.getColumnIndex("puzzle_unlocked")) == 1);
        puzzle.setMasked(cursor.getInt(cursor.getColumnIndex("is_masked")) == 1);
        puzzle.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
        puzzle.setLastModificationTime(cursor.getLong(cursor.getColumnIndex("last_modification_time")));
        return puzzle;
    }

    /**
     * Reads only the columns the builder takes, so upsync_pending, which saveUserPuzzleData
     * writes, is not restored on the returned object.
     */
    @SuppressLint("Range")
    public UserPuzzleData readUserPuzzleData(Cursor cursor) {
        UserPuzzleData userPuzzleData =
                new UserPuzzleData.Builder()
                        .id(cursor.getString(cursor.getColumnIndex("puzzle_id")))
                        .winCount(cursor.getInt(cursor.getColumnIndex("win_count")))
                        .loseCount(cursor.getInt(cursor.getColumnIndex("lose_count")))
                        .bestMoveRecord(cursor.getInt(cursor.getColumnIndex("best_move_record")))
                        .lastModificationTime(cursor.getLong(cursor.getColumnIndex("last_modification_time")))
                        .build();
        return userPuzzleData;
    }

    // Opens and commits its own transaction only when no database is passed in.
    public boolean savePuzzle(SQLiteDatabase database, Puzzle puzzle) {
        // A null database means a standalone save: this call fetches the shared writable database
        // and opens a transaction that it alone commits. Otherwise the caller's transaction covers
        // the write and decides between commit and rollback.
        boolean isNewTransaction = database == null;
        if (isNewTransaction) {
            database = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
            database.beginTransaction();
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("puzzle_id", puzzle.getId());
            contentValues.put("data", new Gson().toJson(puzzle.getData()));
            contentValues.put("level", puzzle.getDifficultyLevelId());
            contentValues.put("status", puzzle.getStatusId());
            contentValues.put("is_masked", puzzle.isMasked() ? 1 : 0);
            // puzzle_unlocked is written only when true. Because CONFLICT_REPLACE deletes the old
            // row before inserting, a false flag leaves that column to whatever default the table
            // defines, not to the stored value.
            if (puzzle.isPuzzleUnlocked()) {
                contentValues.put("puzzle_unlocked", 1);
            }
            contentValues.put("best_solution", puzzle.getBestSolution());
            contentValues.put("creation_time", puzzle.getCreationTime());
            contentValues.put("last_modification_time", puzzle.getLastModificationTime());
            // A row with a conflicting key is replaced as a whole rather than updated in place.
            database.insertWithOnConflict("puzzle", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            if (isNewTransaction) {
                // Marked successful only inside the try and only for its own transaction, so an
                // exception skips this step and endTransaction in finally rolls the write back.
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
        // Reached only after an exception; a transaction passed in by the caller is left open for
        // the caller to end.
        return false;
    }

    /**
     * Returns the id of the earliest-created EASY puzzle whatever its status, or null when no
     * puzzle of that level exists or reading fails.
     */
    @SuppressLint("Range")
    public String getFirstEasyPuzzleId() {
        String result = null;
        String queryString = "SELECT * FROM puzzle WHERE level = "
                + DifficultyLevel.EASY.getId()
                + " ORDER BY creation_time ASC";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex("puzzle_id"));
                        // Closed here because the early return skips the close further down.
                        cursor.close();
                        return result;
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the id of the earliest-created ACTIVE puzzle in the level after the puzzle's own.
     * Returns null when nextLevel() gives null, when that level has no active puzzle, or on error.
     */
    @SuppressLint("Range")
    public String getFirstActiveIdInNextLevel(Puzzle puzzle) {
        String result = null;
        DifficultyLevel currentLevel = DifficultyLevel.Companion.valueOf(puzzle.getDifficultyLevelId());
        DifficultyLevel nextLevel = currentLevel.nextLevel();
        // Without a following level no query runs and result stays null.
        if (nextLevel != null) {
            String queryString = "SELECT puzzle_id FROM puzzle WHERE status = "
                    + PuzzleStatus.ACTIVE.getId()
                    + " AND level = "
                    + nextLevel.getId()
                    + " ORDER BY creation_time ASC";
            SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
            Cursor cursor = db.rawQuery(queryString, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex("puzzle_id"));
                            cursor.close();
                            return result;
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the row with the given id, or null when there is none or reading fails; every
     * matching row is read into the list, but only the first is returned.
     */
    @SuppressLint("Range")
    public Puzzle getPuzzleById(String puzzleId) {
        String queryString = "SELECT * FROM puzzle WHERE puzzle_id = ?";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        ArrayList<Puzzle> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(puzzleId)});
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result.add(readPuzzle(cursor));
                        while (cursor.moveToNext()) {
                            result.add(readPuzzle(cursor));
                        }
                    }
                }
            } catch (Exception ex) {
                // Reporting is wrapped in its own try so that a failure while recording cannot
                // escape; the inner catch records that second failure instead.
                try {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!result.isEmpty())
            return result.get(0);
        else
            return null;
    }

    /**
     * Finds the puzzle's 1-based position among the ACTIVE puzzles of its level ordered by
     * creation_time, together with the ids before and after it. Returns null only when an
     * exception is caught before a result is built.
     */
    @SuppressLint("Range")
    public PuzzleDisplayData getPuzzleDisplayData(Puzzle puzzle) {
        String baseQueryString =
                "SELECT puzzle_id FROM puzzle WHERE status = "
                        + PuzzleStatus.ACTIVE.getId()
                        + " AND level = ";

        DifficultyLevel currentLevel = DifficultyLevel.Companion.valueOf(puzzle.getDifficultyLevelId());
        String queryString = baseQueryString + currentLevel.getId() + " ORDER BY creation_time ASC";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        PuzzleDisplayData result = null;
        try {
            // Walks the rows in order, tracking the previous id and a 1-based index. Example with
            // active ids A, B, C and the puzzle B: A does not match, so previousId becomes A and
            // index becomes 2. B then matches and is not last, so the cursor steps to C and the
            // result is (2, C, A, 3). For C, isLast is true and the next id comes from the next
            // level.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int count = cursor.getCount();
                String nextId = null;
                // The first puzzle of a level has no predecessor, so an empty string is passed
                // rather than null.
                String previousId = "";
                int index = 1;
                do {
                    if (TextUtils.equals(puzzle.getId(), cursor.getString(cursor.getColumnIndex("puzzle_id")))) {
                        if (!cursor.isLast()) {
                            // Moving the cursor here does not disturb the loop, because it breaks
                            // right after the next id is read.
                            cursor.moveToNext();
                            nextId = cursor.getString(cursor.getColumnIndex("puzzle_id"));
                        } else {
                            nextId = getFirstActiveIdInNextLevel(puzzle);
                        }
                        result = new PuzzleDisplayData(index, nextId, previousId, count);
                        break;
                    }
                    previousId = cursor.getString(cursor.getColumnIndex("puzzle_id"));
                    index++;
                } while (cursor.moveToNext());
                // The puzzle was not found among the active ones of its level
                if (result == null) {
                    // After a full pass index is count + 1 and previousId is the last active id;
                    // with three active puzzles A, B, C this gives (4, next-level id, C, 3).
                    nextId = getFirstActiveIdInNextLevel(puzzle);
                    result = new PuzzleDisplayData(index, nextId, previousId, count);
                }
            } else {
                // With no active puzzles at this level, the puzzle is treated as the only one,
                // with no previous id.
                result = new PuzzleDisplayData(1, getFirstActiveIdInNextLevel(puzzle),
                        "", 1);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Counts user_puzzle_data rows whose win_count is above 0; returns 0 when there are none or
     * reading fails.
     */
    @SuppressLint("Range")
    public int getWonPuzzleCount() {
        String queryString = "SELECT count(puzzle_id) as count FROM user_puzzle_data WHERE win_count > 0";
        int result = 0;
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(cursor.getColumnIndex("count"));
                        cursor.close();
                        return result;
                    }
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
     * Returns every ACTIVE puzzle of the given level as a full Puzzle, oldest first. The list is
     * empty when none match; if an error stops the loop, the rows read before it are kept.
     */
    public ArrayList<Puzzle> getActivePuzzles(DifficultyLevel difficultyLevel) {
        ArrayList<Puzzle> result = new ArrayList<>();
        String queryString = "SELECT * FROM puzzle WHERE status = "
                + PuzzleStatus.ACTIVE.getId()
                + " AND level = "
                + difficultyLevel.getId()
                + " ORDER BY creation_time ASC";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result.add(readPuzzle(cursor));
                        while (cursor.moveToNext()) {
                            result.add(readPuzzle(cursor));
                        }
                    }
                }
            } catch (Exception ex) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Always returns an object: the builder-made default, which carries only the id, is replaced
     * by the stored row when one exists.
     */
    public UserPuzzleData getUserPuzzleData(String puzzleId) {
        UserPuzzleData result;
        String queryString = "select * from user_puzzle_data where puzzle_id = ?";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(puzzleId)});
        UserPuzzleData.Builder builder = new UserPuzzleData.Builder();
        builder.id(puzzleId);
        result = builder.build();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        result = readUserPuzzleData(cursor);
                    }
                }
            } catch (Exception ex) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Fetches results for many puzzles in one query, keyed by puzzle id. Ids with no stored row
     * are absent from the map, so callers must handle missing keys.
     */
    public HashMap<String, UserPuzzleData> getUserPuzzleDataByIds(ArrayList<String> puzzleIds) {
        HashMap<String, UserPuzzleData> result = new HashMap<>();
        // Ids are joined into a quoted IN list, so [a, b] becomes IN ('a','b').
        String queryString = "SELECT * FROM user_puzzle_data WHERE puzzle_id IN ('"
                + TextUtils.join("','", puzzleIds)
                + "')";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        UserPuzzleData userPuzzleData = readUserPuzzleData(cursor);
                        result.put(userPuzzleData.getId(), userPuzzleData);
                        while (cursor.moveToNext()) {
                            userPuzzleData = readUserPuzzleData(cursor);
                            result.put(userPuzzleData.getId(), userPuzzleData);
                        }
                    }
                }
            } catch (Exception ex) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Same transaction rule as savePuzzle: pass a database to join an open transaction, or null to
     * let this call commit on its own. The upsert replaces the whole row, so every column,
     * upsync_pending included, is written from the object each time.
     */
    public boolean saveUserPuzzleData(SQLiteDatabase database, UserPuzzleData puzzleData) {
        boolean isNewTransaction = database == null;
        if (isNewTransaction) {
            database = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
            database.beginTransaction();
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("puzzle_id", puzzleData.getId());
            contentValues.put("win_count", puzzleData.getWinCount());
            contentValues.put("lose_count", puzzleData.getLoseCount());
            contentValues.put("best_move_record", puzzleData.getBestMoveRecord());
            contentValues.put("upsync_pending", puzzleData.getUpSyncPending() ? 1 : 0);
            contentValues.put("last_modification_time", puzzleData.getLastModificationTime());
            database.insertWithOnConflict("user_puzzle_data", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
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
        return false;
    }

    /**
     * Saves all the puzzles in a single transaction that commits only if every save succeeds; each
     * savePuzzle call joins this transaction because db is passed in.
     */
    public void savePuzzles(List<Puzzle> puzzles) {
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            boolean isSuccessful = true;
            for (Puzzle puzzle : puzzles) {
                // After one save fails, the short-circuit skips savePuzzle for the rest. With
                // three puzzles where the second fails, the third is never written, and the first
                // is rolled back when the transaction ends unmarked.
                if (!isSuccessful || !savePuzzle(db, puzzle)) {
                    isSuccessful = false;
                }
            }
            if (isSuccessful) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns the largest last_modification_time in puzzle, or 0 when the table is empty or
     * reading fails; only the first row of the descending order is read.
     */
    @SuppressLint("Range")
    public long getLastModificationTime() {
        long result = 0;
        String queryString = "select last_modification_time from puzzle order by last_modification_time desc";
        SQLiteDatabase db = GameDatabaseHelper.COMPANION.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getLong(cursor.getColumnIndex("last_modification_time"));
                    cursor.close();
                    return result;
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
     * Loads the puzzle, sets its unlocked flag and writes it back through savePuzzle in a
     * standalone transaction, so puzzle_unlocked is stored as 1.
     */
    public void unlockPuzzle(String puzzleId) {
        Puzzle puzzle = getPuzzleById(puzzleId);
        puzzle.setPuzzleUnlocked(true);
        savePuzzle(null, puzzle);
    }

    /**
     * A named TypeToken subclass whose generic superclass records ArrayList<ArrayList<Integer>>,
     * letting Gson recover the nested element types at runtime despite erasure; readPuzzle passes
     * its getType() to fromJson.
     */
    public static final class PuzzleDataTypeToken extends
            TypeToken<ArrayList<ArrayList<Integer>>> {
        public PuzzleDataTypeToken() {
            super();
        }
    }

}
