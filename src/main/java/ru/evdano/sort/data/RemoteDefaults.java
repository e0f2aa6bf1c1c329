/*
 * Holds the local default value for each remote config key in a static map that is filled once
 * when the class loads. RemoteConfigManager passes the whole map to Firebase as in-app defaults.
 * It also calls the typed getters here as fallbacks when a remote number is not positive.
 */
package ru.evdano.sort.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Defaults for remote config keys.
 */
public final class RemoteDefaults {
    public static final RemoteDefaults INSTANCE = new RemoteDefaults();
    /**
     * Values are Integer, Boolean or String, and the typed getters cast without checking, so
     * reading a key with the wrong getter throws ClassCastException.
     */
    public static final HashMap<String, Object> defaults = new HashMap<>();

    static {
        defaults.put("more_games", "");
        defaults.put("more_games_order", "");
        defaults.put("rate_popup_puzzle_wins", 3);
        defaults.put("daily_undo_reward_points", 2);
        defaults.put("daily_hint_reward_points", 1);
        defaults.put("game_play_video_undo_reward_points", 5);
        defaults.put("game_play_video_hint_reward_points", 1);
        defaults.put("home_video_undo_reward_points", 2);
        defaults.put("home_video_hint_reward_points", 1);
        defaults.put("max_undo_reward_points_for_home_load", 2);
        defaults.put("max_hint_reward_points_for_home_load", 1);
        defaults.put("max_undo_reward_points", 9);
        defaults.put("max_hint_reward_points", 3);
        defaults.put("remove_ads_purchase_bonus_hints", 10);
        defaults.put("in_app_review_cut_off_days", 15);
        defaults.put("in_app_review_enabled_v2", Boolean.FALSE);
        defaults.put("in_app_update_targeted_app_version", 0);
        defaults.put("in_app_update_retry_count", 4);
        defaults.put("easy_win_undo_reward_points", 1);
        defaults.put("min_supported_app_version_map", "");
        // Stored as a JSON string, the same form RemoteConfigManager parses into per-level counts.
        defaults.put("puzzle_count_for_ad_list", "[2,1,0,0,0]");
        defaults.put("is_rematch_supported", Boolean.TRUE);
        defaults.put("show_qureka", Boolean.TRUE);
        defaults.put("refresh_user_purchase_cutoff_days", 2);
        defaults.put("user_purchase_upsync_time", 3600000);
        defaults.put("key_puzzles_down_sync_cutoff_time", 3600000);
        defaults.put("can_show_adaptive_banner_ad", Boolean.TRUE);
    }

    public final boolean getDefaultBoolean(String key) {
        // A key absent from the map yields null, and unboxing it then throws NullPointerException.
        return (Boolean) getDefault(key);
    }

    public final int getDefaultInt(String key) {
        return (Integer) getDefault(key);
    }

    public final long getDefaultLong(String key) {
        // Numbers are stored as Integer, so this unboxes an Integer and widens it; a value such as
        // 3600000 fits either way.
        return (Integer) getDefault(key);
    }

    public final Object getDefault(String key) {
        return defaults.get(key);
    }

    public final Map<String, Object> getDefaults() {
        // Returns the live map, not a copy, so a caller's changes alter later defaults.
        return defaults;
    }
}
