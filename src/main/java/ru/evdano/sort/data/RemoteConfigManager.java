/*
 * Wraps Firebase Remote Config. fetchConfig sets an eight-hour minimum fetch interval and the
 * local defaults, then fetches and activates the remote values. Typed getters read values by key,
 * and the numeric getters fall back to RemoteDefaults when the remote value is zero or negative.
 * JSON-valued keys are parsed with Gson into maps and lists, giving null when empty or
 * unparseable. When a fetch succeeds, onConfigFetched queues preloadMoreGameImages on the shared
 * thread pool, which loads each more-games image not yet cached.
 */
package ru.evdano.sort.data;

import android.annotation.SuppressLint;

import com.google.android.gms.tasks.Task;
import com.google.common.reflect.TypeToken;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.MoreGameHolder;

/**
 * Remote config helper.
 */
public final class RemoteConfigManager {
    @SuppressLint("StaticFieldLeak")
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    public final FirebaseRemoteConfig getRemoteConfig() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        return mFirebaseRemoteConfig;
    }

    public final boolean canShowAdaptiveBanner() {
        return getBoolean("can_show_adaptive_banner_ad");
    }

    public final void fetchConfig() {
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(28800L)
                .build();
        FirebaseRemoteConfig remoteConfig = getRemoteConfig();
        if (remoteConfig != null) {
            // Settings and defaults are applied asynchronously and are not awaited before
            // fetchAndActivate starts.
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
            remoteConfig.setDefaultsAsync(RemoteDefaults.INSTANCE.getDefaults());
            // Fetches the remote values and activates them. Image preload runs whenever that task
            // succeeds.
            remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigManager::onConfigFetched);
        }
    }

    public final boolean getBoolean(String key) {
        // Booleans have no positivity fallback: a remote false is returned as is.
        if (getRemoteConfig() == null) return RemoteDefaults.INSTANCE.getDefaultBoolean(key);
        return getRemoteConfig().getValue(key).asBoolean();
    }

    public final long getDailyUndoRewardPoints() {
        return getLong("daily_undo_reward_points");
    }

    public final long getGamePlayVideoHintRewardPoints() {
        return getLong("game_play_video_hint_reward_points");
    }

    public final long getGamePlayVideoUndoRewardPoints() {
        return getLong("game_play_video_undo_reward_points");
    }

    public final long getHomeVideoHintRewardPoints() {
        return getLong("home_video_hint_reward_points");
    }

    public final long getHomeVideoUndoRewardPoints() {
        return getLong("home_video_undo_reward_points");
    }

    public final int getInt(String key) {
        if (getRemoteConfig() == null) return RemoteDefaults.INSTANCE.getDefaultInt(key);
        // The long is cast to int, so a remote value beyond int range wraps around before the
        // positivity check.
        int value = (int) getRemoteConfig().getValue(key).asLong();
        // A zero or negative value uses the local default; for example, a remote 0 for
        // in_app_update_retry_count gives 4.
        return value > 0 ? value : RemoteDefaults.INSTANCE.getDefaultInt(key);
    }

    public final long getLong(String key) {
        if (getRemoteConfig() == null) return RemoteDefaults.INSTANCE.getDefaultLong(key);
        long value = getRemoteConfig().getValue(key).asLong();
        // A remote 0 for max_undo_reward_points returns 9, while a key missing from the defaults
        // map throws when its null default is unboxed.
        return value > 0 ? value : RemoteDefaults.INSTANCE.getDefaultLong(key);
    }

    public final long getMaxUndoRewardPoints() {
        return getLong("max_undo_reward_points");
    }

    public final Map<Integer, MoreGameHolder> getMoreGames() {
        try {
            String string = getRemoteConfig().getValue("more_games").asString();
            // The default for this key is an empty string, so this returns null until a remote
            // value arrives; a Gson parse error is recorded and also yields null.
            if (string.length() > 0) {
                // Gson converts the JSON object's string keys into Integer map keys.
                return new Gson().fromJson(string, new MoreGamesMapType().getType());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return null;
    }

    public final List<Integer> getMoreGamesOrder() {
        try {
            String string = getRemoteConfig().getValue("more_games_order").asString();
            if (string.length() > 0) {
                return new Gson().fromJson(string, new MoreGamesOrderType().getType());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return null;
    }

    public final long getRemoveAdsPurchaseBonusHints() {
        return getLong("remove_ads_purchase_bonus_hints");
    }

    public final long getEasyWinUndoRewardPoints() {
        return getLong("easy_win_undo_reward_points");
    }

    public final int getInAppUpdateRetryCount() {
        return getInt("in_app_update_retry_count");
    }

    public final int getInAppUpdateTargetedAppVersion() {
        return getInt("in_app_update_targeted_app_version");
    }

    public final Map<Integer, Integer> getMinSupportedAppVersionMap() {
        try {
            String string = getRemoteConfig().getValue("min_supported_app_version_map").asString();
            if (string.length() > 0) {
                return new Gson().fromJson(string, new MinVersionMapType().getType());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return null;
    }

    public final int getPuzzleCountForAd(DifficultyLevel level) {
        // Built-in counts used when the remote string is empty or unparseable, or when the parsed
        // list is too short.
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(1);
        list.add(0);
        list.add(0);
        list.add(0);
        try {
            String string = getRemoteConfig().getValue("puzzle_count_for_ad_list").asString();
            if (string.length() > 0) {
                List<Integer> parsed = new Gson().fromJson(string, new PuzzleCountType().getType());
                // A parsed list needs at least five entries to replace the built-in one, so [3,2]
                // is ignored while longer lists are accepted as they are.
                if (parsed != null && parsed.size() >= 5) {
                    list = parsed;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Indexed by level.getId() - 1, so id 1 reads the first entry. An id outside 1..size throws
        // IndexOutOfBoundsException.
        return list.get(level.getId() - 1);
    }

    public final int getRefreshUserPurchaseCutoffDays() {
        return getInt("refresh_user_purchase_cutoff_days");
    }

    public final void schedulePreload() {
        // In case fetch succeds, fetch game images.
        AppExecutors.INSTANCE.getThreadPool().execute(RemoteConfigManager::preloadMoreGameImages);
    }

    public static final void preloadMoreGameImages() {
        try {
            Map<Integer, MoreGameHolder> moreGames = INSTANCE.getMoreGames();
            // A null or empty map means there is nothing to preload.
            if (moreGames == null || moreGames.isEmpty()) return;

            for (MoreGameHolder game : moreGames.values()) {
                String url = game.getUrl();
                if (url == null) continue;
                // Only URLs whose image is not yet in the images cache are loaded.
                if (!ImageCache.INSTANCE.cacheExists(url, "images")) {
                    ImageLoader.INSTANCE.loadRemoteImage(url, url, "images");
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public static final void onConfigFetched(Task<Boolean> task) {
        // Only success is checked; whether activation changed any values is not consulted.
        if (task.isSuccessful()) {
            INSTANCE.schedulePreload();
        }
    }

    /**
     * These type tokens capture the generic target types for Gson, which cannot read them from an
     * erased class.
     */
    public static final class MoreGamesMapType extends TypeToken<Map<Integer, ? extends MoreGameHolder>> {
    }

    public static final class MoreGamesOrderType extends TypeToken<List<? extends Integer>> {
    }

    public static final class MinVersionMapType extends TypeToken<Map<Integer, ? extends Integer>> {
    }

    public static final class PuzzleCountType extends TypeToken<List<? extends Integer>> {
    }
}
