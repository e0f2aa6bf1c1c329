/*
 * Keeps a completion counter and settings flags in the activity's private preferences, and runs
 * callbacks when the counter reaches set values.
 */
package ru.evdano.sort.data;

import android.app.Activity;
import android.content.SharedPreferences;

public class PlayerProgressStore {
    public SharedPreferences prefs;

    public PlayerProgressStore(Activity activity) {
        // getPreferences uses a file private to this activity, so a store created from another
        // activity reads different values.
        prefs = activity.getPreferences(Activity.MODE_PRIVATE);
    }

    public void recordCompletion(Runnable action20, Runnable action0) {
        int count = prefs.getInt("comp_num", 0);
        count++;
        prefs.edit().putInt("comp_num", count).apply();
        // On the second completion the ad_e flag is turned on, unless it is already set.
        if (count == 2 && !isAdsEnabled()) {
            prefs.edit().putBoolean("ad_e", true).apply();
        }
        // action20 runs only on exactly the 20th completion, when a stored 19 becomes 20; later
        // completions never trigger it again.
        if (count == 20) action20.run();
        // The count is zero after the increment only when the stored value was -1.
        if (count == 0) action0.run();
    }

    public boolean hasCompletions() {
        return prefs.getInt("comp_num", 0) > 0;
    }

    public long getLastOfferTime() {
        // A value of -1 means no offer time has ever been stored.
        return prefs.getLong("last_offer_time", -1L);
    }

    public boolean hasMusic() {
        return prefs.getBoolean("has_music", false);
    }

    public boolean hasSound() {
        return prefs.getBoolean("has_sound", false);
    }

    public boolean hasVibrate() {
        return prefs.getBoolean("has_vibrate", false);
    }

    public boolean isAdsEnabled() {
        return prefs.getBoolean("ad_e", false);
    }


}
