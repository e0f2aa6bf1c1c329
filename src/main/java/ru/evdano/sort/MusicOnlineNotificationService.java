/*
 * Handles OneSignal remote push notifications before they are displayed. It reads the title, body
 * and launch URL into fields, makes a mutable copy with a fixed Android notification id, and
 * attaches an extender that restyles the system notification. Most notifications get a tap action
 * that reopens MainActivity. A notification whose title equals one specific string instead opens
 * its launch URL, is retitled "Attention!", and records a flag, the body and the URL in default
 * shared preferences. The event is completed at the end with the copy, or with null when the
 * notification could not be read.
 */
package ru.evdano.sort;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class MusicOnlineNotificationService implements OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * These are written from the current notification before the extender is attached, and the
     * extender lambda reads these fields, not local copies, at the time OneSignal invokes it.
     */
    private String url;
    private String opisanie;
    private String title;

    /**
     * Default shared preferences of the application; it stays null if the lookup fails, and the
     * extender then skips every preference write.
     */
    private SharedPreferences mSettings;

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent event) {

        // Preferences and both PendingIntents are built from the application context rather than
        // the context passed to the callback.
        final Context contextApp = context.getApplicationContext();
        try {
            mSettings = PreferenceManager.getDefaultSharedPreferences(contextApp);
        } catch (Exception ignore) {

        }

        OSNotification notification = null;
        try {
            notification = event.getNotification();
        } catch (Exception ignore) {

        }

        if (notification != null) {
            try {
                title = notification.getTitle();
            } catch (Exception ignore) {

            }
        }
        if (notification != null) {
            try {
                opisanie = notification.getBody();
            } catch (Exception ignore) {

            }
        }
        if (notification != null) {
            try {
                url = notification.getLaunchURL();
            } catch (Exception ignore) {

            }
        }

        OSMutableNotification mutableNotification = null;
        // Without a notification no copy is made, so no id or extender is set and null is what
        // gets passed to complete.
        if (notification != null) mutableNotification = notification.mutableCopy();


        try {

            // With a fixed id, each notification handled here replaces the one previously shown
            // under the same id instead of stacking beside it.
            if (mutableNotification != null)
                mutableNotification.setAndroidNotificationId(4563);

            if (mutableNotification != null)
                mutableNotification.setExtender(builder -> {

                    try {

                        // If any of URL, title or body is empty, the builder is returned untouched
                        // and keeps OneSignal's own appearance.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(opisanie))
                            return builder;

                        // Any title other than this exact, case-sensitive string gets the ordinary
                        // title and body, and a tap reopens MainActivity.
                        if (!"BalSor!".equals(title)) {

                            final Intent intentMain = new Intent(contextApp, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and clears
                            // activities above it instead of pushing a new instance.
                            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // On Android 12 (API level S) and later a PendingIntent must declare
                            // its mutability, so IMMUTABLE is passed there and 0 on older
                            // versions.
                            final PendingIntent resultPending =
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                                            PendingIntent.getActivity
                                                    (contextApp, 0, intentMain, PendingIntent.FLAG_IMMUTABLE) :
                                            PendingIntent.getActivity(contextApp, 0, intentMain, 0);

                            return builder.setContentIntent(resultPending)
                                    .setSmallIcon(R.drawable.ic_stat_downerr).setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setContentTitle(title).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setContentText(opisanie).setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(opisanie)).setDefaults(NotificationCompat.DEFAULT_ALL)
                                    .setAutoCancel(true);

                        }

                        // Reached only when the title equals the special string; tapping opens the
                        // launch URL in whichever app handles ACTION_VIEW for it.
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        final PendingIntent resultPending =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                                        PendingIntent.getActivity
                                                (contextApp, 0, intent, PendingIntent.FLAG_IMMUTABLE) :
                                        PendingIntent.getActivity(contextApp, 0, intent, 0);


                        builder.setContentIntent(resultPending)
                                .setSmallIcon(R.drawable.ic_stat_downerr).setPriority(NotificationCompat.PRIORITY_MAX)
                                .setContentTitle("Attention!")
                                .setContentText(opisanie).setDefaults(NotificationCompat.DEFAULT_ALL)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(opisanie)).setAutoCancel(true);

                        // The notification is already styled at this point, so a missing
                        // preferences object only skips the three writes below.
                        if (mSettings == null) return builder;
                        try {
                            // Each key is written in its own try, so a failure on one write does
                            // not stop the next.
                            mSettings.edit().putBoolean("newWar", true).apply();
                        } catch (Exception ignore) {

                        }

                        if (!TextUtils.isEmpty(opisanie)) {
                            try {
                                mSettings.edit().putString("newWarOpis", opisanie).apply();
                            } catch (Exception ignore) {

                            }
                        }

                        if (TextUtils.isEmpty(url)) return builder;
                        try {
                            mSettings.edit().putString("newWarUrl", url).apply();
                        } catch (Exception ignore) {

                        }
                    } catch (Exception ee) {
                        // The custom key is set before recording so it is attached to this
                        // exception report.
                        FirebaseCrashlytics.getInstance().setCustomKey("HGHHGJ", "NOTIFICATIONONESIGNAL");
                        FirebaseCrashlytics.getInstance().recordException(ee);
                    }
                    // Also reached after an exception, returning the builder with whatever changes
                    // were applied before it.
                    return builder;
                });

        } catch (Exception ee) {
            FirebaseCrashlytics.getInstance().recordException(ee);
        }


        if (event != null)
            try {
                // This must come after setExtender so the copy handed back to OneSignal already
                // carries the extender.
                event.complete(mutableNotification);
            } catch (Exception ignore) {

            }


    }
}
