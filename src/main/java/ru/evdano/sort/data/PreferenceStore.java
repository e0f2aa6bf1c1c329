/*
 * Wraps one private SharedPreferences file, "pref_table", with typed getters and setters keyed by
 * the constants below. Each call reopens the file through the given Context. A failure is recorded
 * to Crashlytics and turned into a fallback value (false, the caller's default, 0 or an empty
 * string) instead of being thrown. Writes use apply(), so the new value is readable at once while
 * the disk write finishes later. A paused game is stored as Gson JSON under PREF_PAUSED_GAME.
 */
package ru.evdano.sort.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import ru.evdano.sort.wat.model.PausedGame;

/**
 * Used through INSTANCE and keeps no state of its own; every value lives in the preferences file.
 */
public class PreferenceStore {

    /**
     * Per-set import flags read and written by GameSyncManager.loadDefaultPuzzles; a true flag
     * makes it skip that bundled set.
     */
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_ONE_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_ONE_DONE";
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE";

    public static final String PREF_IS_DEFAULT_PUZZLES_SET_THREE_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_THREE_DONE";
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_FOUR_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_FOUR_DONE";
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_FIVE_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_FIVE_DONE";
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_SIX_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_SIX_DONE";

    /**
     * Epoch milliseconds of the last finished puzzle down-sync, compared against a remote-config
     * interval.
     */
    public static final String PREF_LAST_PUZZLES_DOWN_SYNC_TIME = "PREF_LAST_PUZZLES_DOWN_SYNC_TIME";

    /**
     * Free hint and undo counters.
     */
    public static final String PREF_HINT_POINTS = "PREF_HINT_POINTS";
    public static final String PREF_UNDO_POINTS = "PREF_UNDO_POINTS";
    /**
     * Epoch milliseconds of the last daily undo refill.
     */
    public static final String PREF_REWARD_POINTS_ADD_TIME = "PREF_REWARD_POINTS_ADD_TIME";

    public static final String PREF_PAUSED_GAME = "PREF_PAUSED_GAME";

    /**
     * Gate between purchase down-sync and up-sync: while it is false, uploading pending purchases
     * is skipped.
     */
    public static final String PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE =
            "PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE";
    /**
     * Epoch milliseconds of the last purchase upload pass, used for throttling.
     */
    public static final String PREF_LAST_USER_PURCHASE_UP_SYNC_TIME = "PREF_LAST_USER_PURCHASE_UP_SYNC_TIME";
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_SEVEN_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_SEVEN_DONE";
    public static final String PREF_IS_DEFAULT_PUZZLES_SET_EIGHT_DONE = "PREF_IS_DEFAULT_PUZZLES_SET_EIGHT_DONE";


    public static final PreferenceStore INSTANCE = new PreferenceStore();

    /**
     * This form defaults to false, so an unset flag reads as not done.
     */
    public final boolean getBoolean(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            return settings.getBoolean(key, false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    public final boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            return settings.getBoolean(key, defaultValue);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return defaultValue;
        }
    }

    public final int getInt(Context context, String key, int defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            return settings.getInt(key, defaultValue);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return defaultValue;
        }
    }

    /**
     * Unset keys read as 0, which the timing checks treat as never done.
     */
    public final long getLong(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            return settings.getLong(key, 0);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }

    /**
     * Missing keys and failures both give an empty string.
     */
    public final String getString(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            return settings.getString(key, "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Parses the stored JSON. Gson returns null for empty input, so a missing entry gives null,
     * and malformed JSON also gives null through the catch.
     */
    public final PausedGame getPausedGame(Context context) {
        try {
            String pausedGameStr = getString(context, PREF_PAUSED_GAME);
            return new Gson().fromJson(pausedGameStr, PausedGame.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * apply() queues the disk write and returns at once; reads in the same process see the new
     * value immediately.
     */
    public final void putBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void putInt(Context context, String key, int value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void putLong(Context context, String key, long value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void putString(Context context, String key, String value) {
        try {
            SharedPreferences settings = context.getSharedPreferences("pref_table", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * True only when a stored game parses to a non-null object.
     */
    public final boolean hasPausedGame(Context context) {
        return getPausedGame(context) != null;
    }

    /**
     * A null game stores null, which SharedPreferences treats as removing the key, so
     * hasPausedGame then returns false.
     */
    public final void savePausedGame(Context context, PausedGame pausedGame) {
        String pausedGameStr = pausedGame == null ? null : new Gson().toJson(pausedGame);
        putString(context, PREF_PAUSED_GAME, pausedGameStr);
    }
}
