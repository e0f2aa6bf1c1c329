/*
 * Singleton helpers that send Firebase Analytics events, subscribe to Firebase Cloud Messaging
 * topics, and read or write boolean flags. Each logging method creates the shared static
 * FirebaseAnalytics instance from the application context on first use, builds a Bundle and logs
 * the event. Any exception is recorded to Crashlytics instead of being thrown. Flag reads and
 * writes are forwarded to PreferenceStore.
 */
package ru.evdano.sort.data;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import ru.evdano.sort.MainApplication;

/**
 * Analytics and settings helpers.
 */
public final class AnalyticsTracker {
    /**
     * Shared by all logging methods and created on first use; the synchronized methods lock the
     * tracker instance while they check and assign it.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public final void subscribeTopic(String topic) {
        try {
            // subscribeToTopic returns a Task whose result is not observed here, so only
            // exceptions thrown synchronously reach Crashlytics.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final void subscribeGeneralTopic() {
        // The topic string is passed with its /topics/ prefix included.
        subscribeTopic("/topics/General");
    }

    public final synchronized void logEvent(String eventName, Bundle params) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getInstance().getApplicationContext());
            }
            mFirebaseAnalytics.logEvent(eventName, params);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Logs under the caller's event name with Category, Action and Label params; null values are
     * put into the Bundle as given.
     */
    public final synchronized void logCategorizedEvent(String event, String category, String action, String label) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getInstance().getApplicationContext());
            }
            Bundle params = new Bundle();
            params.putString("Category", category);
            params.putString("Action", action);
            params.putString("Label", label);
            mFirebaseAnalytics.logEvent(event, params);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final synchronized void logSelectContent(String category, String action, String label) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getInstance().getApplicationContext());
            }
            Bundle params = new Bundle();
            params.putString("Category", category);
            params.putString("Action", action);
            params.putString("Label", label);
            // Uses the same params as logCategorizedEvent, but the event name is fixed to
            // select_content.
            mFirebaseAnalytics.logEvent("select_content", params);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final synchronized void logItemSelected(String itemName) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getInstance().getApplicationContext());
            }
            Bundle params = new Bundle();
            params.putString("item_name", itemName);
            // The same item name is sent under two keys, item_name and EVENT_LABEL.
            params.putString("EVENT_LABEL", itemName);
            mFirebaseAnalytics.logEvent("select_content", params);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public final boolean isFlagEnabled(Context context, String key) {
        // Not synchronized; the read is delegated entirely to PreferenceStore using the caller's
        // context.
        return PreferenceStore.INSTANCE.getBoolean(context, key);
    }

    public final void setFlag(Context context, String key, boolean value) {
        PreferenceStore.INSTANCE.putBoolean(context, key, value);
    }
}
