/*
 * Exercises work done around start and resume: push messages turned into notifications and a
 * one-time warning dialog, the daily undo-point refill and its cap, purchase down-sync and up-sync
 * with Firestore, remote-config defaults, round image reads from the cache, and the rate prompt.
 * Tests drive the app through TestApp.launch, run and settle, which run the main looper and wait
 * for the background pool, and poll in loops where a library works on its own threads. State is
 * shared through the default SharedPreferences, PreferenceStore and the shared Firestore instance,
 * so each test writes the values it depends on before acting.
 */
package ru.evdano.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.onesignal.PushDelivery;
import com.vorlonsoft.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import ru.evdano.sort.data.CachedBitmapLoader;
import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.data.ImageCache;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.RemoteConfigManager;
import ru.evdano.sort.data.UserPurchaseDao;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.UserPurchase;

@RunWith(RobolectricTestRunner.class)
public class StartupWorkTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold the keys newWar, newWarUrl and rate that the tests read.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    /** OneSignal builds the notification on its own threads. */
    private Notification lastNotification() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round;
        // if no notification appears by then, get(-1) below throws an IndexOutOfBoundsException.
        for (int i = 0; i < 500 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The newest notification is the last one in the list.
        return shown.get(shown.size() - 1);
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void aWarningPushIsNotifiedAndShownOnceOnTheNextResume() throws Exception {
        // A push titled "BalSor!" that carries a URL is shown under the title "Attention!" and
        // also leaves a warning for the next resume, as the later assertions show.
        PushDelivery.deliver(app, "BalSor!", "A new version is out", "https://example.com/news");
        Notification notification = lastNotification();
        assertEquals("Attention!", title(notification));
        assertEquals("A new version is out", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Accepting the privacy policy first keeps the privacy dialog from coming up, so the
        // latest dialog is the warning.
        app.getDataUtil().setAcceptedPrivacyPolicy(true);
        MainActivity activity = TestApp.launch();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click and the dialog dismissal 200 ms of looper time before the started intent
        // is read.
        TestApp.run(200);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
        // The default is true, so this passes only if newWar was written as false; the URL key is
        // removed outright.
        assertFalse(settings.getBoolean("newWar", true));
        assertFalse(settings.contains("newWarUrl"));

        // A second launch must show no new dialog: the warning is shown once only.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        TestApp.launch();
        assertEquals(shownBefore, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anyOtherPushKeepsItsTitleAndStoresNothing() throws Exception {
        // Any other title is kept; the body goes into the big-text extra and no warning flag is
        // written.
        PushDelivery.deliver(app, "Daily puzzle", "Today's puzzle is ready", "https://example.com/daily");
        Notification notification = lastNotification();
        assertEquals("Daily puzzle", title(notification));
        assertEquals("Today's puzzle is ready", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertFalse(settings.contains("newWar"));
    }

    @Test
    public void aPushWithoutItsUrlIsLeftUnchanged() throws Exception {
        // Same title but a null URL: the title stays "BalSor!" and nothing is stored, so the
        // rewrite needs both the title and the URL.
        PushDelivery.deliver(app, "BalSor!", "A new version is out", null);

        assertEquals("BalSor!", title(lastNotification()));
        assertFalse(settings.contains("newWar"));
    }

    @Test
    public void theDailyUndoRewardIsAddedOnceADay() {
        // A fresh install starts with 2 undo points.
        assertEquals(2, GameSyncManager.INSTANCE.getUndoPoints(app));

        // A refill on the same day adds nothing, since the last add time is not yet a day old.
        GameSyncManager.INSTANCE.refillRewardPoints(app);
        assertEquals(2, GameSyncManager.INSTANCE.getUndoPoints(app));

        // Moving the last add time back one day lets the refill add 2, giving 4.
        PreferenceStore.INSTANCE.putLong(app, PreferenceStore.PREF_REWARD_POINTS_ADD_TIME, System.currentTimeMillis() - DAY);
        GameSyncManager.INSTANCE.refillRewardPoints(app);
        assertEquals(4, GameSyncManager.INSTANCE.getUndoPoints(app));
    }

    @Test
    public void theDailyRewardStopsAtTheCap() {
        // Starting at 9 with a day passed, the count stays 9: no reward is added at that level,
        // yet the add time still moves to now, which the last assertion checks by requiring it to
        // be within the last half day.
        PreferenceStore.INSTANCE.putInt(app, PreferenceStore.PREF_UNDO_POINTS, 9);
        PreferenceStore.INSTANCE.putLong(app, PreferenceStore.PREF_REWARD_POINTS_ADD_TIME, System.currentTimeMillis() - DAY);

        GameSyncManager.INSTANCE.refillRewardPoints(app);

        assertEquals(9, GameSyncManager.INSTANCE.getUndoPoints(app));
        assertTrue(PreferenceStore.INSTANCE.getLong(app, PreferenceStore.PREF_REWARD_POINTS_ADD_TIME) > System.currentTimeMillis() - DAY / 2);
    }

    // Purchase rows are put in by test code: the app has no purchase flow and stays unpaid.
    private static UserPurchase purchase(String sku, String orderId, long units, boolean pending) {
        // Only the sku, order id, unit count and pending flag vary; every other constructor
        // argument is the same for all rows.
        return new UserPurchase(sku, orderId, "user", "token", 1000L, 1, true, false, units, pending);
    }

    private static UserPurchase remote(String orderId) {
        // Reads the row by orderId; getResult is called at once, so the task must already be
        // complete, and no match gives null.
        List<DocumentSnapshot> found = FirebaseFirestore.getInstance().collection("user_purchase/")
                .whereIn("orderId", Collections.singletonList(orderId)).get().getResult().getDocuments();
        return found.isEmpty() ? null : found.get(0).toObject(UserPurchase.class);
    }

    private void setDownSyncDone(boolean done) {
        PreferenceStore.INSTANCE.putBoolean(app, PreferenceStore.PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE, done);
    }

    @Test
    public void theDownSyncMergesRemoteUnitsAndAResumeUploadsPendingRows() {
        // Clears the static helper so the DAO opens the database of this test's application, not
        // one left by an earlier test.
        ru.evdano.sort.data.GameDatabaseHelper.instance = null;
        UserPurchaseDao.INSTANCE.savePurchase(null, purchase("remove_ads", "order-merge-a", 5, false));
        UserPurchaseDao.INSTANCE.savePurchase(null, purchase("hint_pack", "order-merge-b", 2, false));
        // Remote order-merge-a has 3 units against 5 locally, order-merge-b 3 against 2 locally;
        // both local rows start with nothing pending.
        FirebaseFirestore.getInstance().collection("user_purchase/").document("order-merge-a").set(purchase("remove_ads", "order-merge-a", 3, false));
        FirebaseFirestore.getInstance().collection("user_purchase/").document("order-merge-b").set(purchase("hint_pack", "order-merge-b", 3, false));
        setDownSyncDone(false);

        // Calling onCreate again reruns start-up with the down-sync flag cleared, and settle waits
        // for the sync's background work.
        app.onCreate();
        TestApp.settle();

        // The merge gives order-merge-a the remote 3 while order-merge-b is marked pending, so its
        // local 2 is what goes up later.
        assertEquals(3, UserPurchaseDao.INSTANCE.getPurchaseByOrderId("order-merge-a").getProductUnit());
        assertTrue(UserPurchaseDao.INSTANCE.getPurchaseByOrderId("order-merge-b").getUpSyncPending());
        assertTrue(PreferenceStore.INSTANCE.getBoolean(app, PreferenceStore.PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE));

        // A launch resumes the activity, which runs the up-sync: remote order-merge-b now holds 2
        // and the local row is no longer pending.
        TestApp.launch();

        assertEquals(2, remote("order-merge-b").getProductUnit());
        assertFalse(UserPurchaseDao.INSTANCE.getPurchaseByOrderId("order-merge-b").getUpSyncPending());
    }

    @Test
    public void theUpSyncWaitsForTheDownSyncAndForItsInterval() {
        ru.evdano.sort.data.GameDatabaseHelper.instance = null;
        UserPurchaseDao.INSTANCE.savePurchase(null, purchase("remove_ads", "order-wait", 4, true));

        setDownSyncDone(false);
        // With the down-sync not done, the up-sync uploads nothing even though the row is pending.
        GameSyncManager.INSTANCE.upSyncPurchases(null);
        assertEquals(null, remote("order-wait"));

        setDownSyncDone(true);
        // Down-sync done but the last up-sync was a minute ago, still inside the interval, so
        // nothing is uploaded.
        PreferenceStore.INSTANCE.putLong(app, PreferenceStore.PREF_LAST_USER_PURCHASE_UP_SYNC_TIME, System.currentTimeMillis() - 60_000);
        GameSyncManager.INSTANCE.upSyncPurchases(null);
        assertEquals(null, remote("order-wait"));

        // Two hours back is past the interval, so the pending row goes up with its 4 units; the
        // interval lies somewhere between one minute and two hours.
        PreferenceStore.INSTANCE.putLong(app, PreferenceStore.PREF_LAST_USER_PURCHASE_UP_SYNC_TIME, System.currentTimeMillis() - 2 * 3_600_000);
        GameSyncManager.INSTANCE.upSyncPurchases(null);
        assertEquals(4, remote("order-wait").getProductUnit());
    }

    @Test
    public void remoteSettingsComeFromTheRegisteredDefaults() throws Exception {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue("puzzle_count_for_ad_list");
        // Polls up to 200 rounds of 20 ms until the value comes from the registered defaults,
        // idling the main looper so their registration can finish.
        for (int i = 0; i < 200 && value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            value = FirebaseRemoteConfig.getInstance().getValue("puzzle_count_for_ad_list");
        }

        // The default is the string "[2,1,0,0,0]", and getPuzzleCountForAd gives 1 for EASY, the
        // list's second entry.
        assertEquals("[2,1,0,0,0]", value.asString());
        assertEquals(5, RemoteConfigManager.INSTANCE.getGamePlayVideoUndoRewardPoints());
        assertEquals(1, RemoteConfigManager.INSTANCE.getPuzzleCountForAd(DifficultyLevel.EASY));
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                FirebaseRemoteConfig.getInstance().getValue("user_purchase_upsync_time").getSource());

        // The start also fetches from the server, which here fails.
        for (int i = 0; i < 500 && FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Any status other than no-fetch-yet passes, so the failed fetch counts as the fetch
        // having happened.
        assertNotEquals(FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET, FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCachedGameImageIsReadBackRoundAroundItsCentre() {
        // A 100 by 60 red bitmap goes into the images cache and is read back round: the result is
        // 104 by 64, four pixels larger each way, and (52, 6), on the centre column near the top
        // edge, is still red.
        Bitmap wide = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        ImageCache.INSTANCE.saveBitmap(wide, "cover.png", "images");
        assertTrue(ImageCache.INSTANCE.cacheExists("cover.png", "images"));

        Bitmap round = CachedBitmapLoader.INSTANCE.loadCachedImage("cover.png", true);

        assertEquals(104, round.getWidth());
        assertEquals(64, round.getHeight());
        assertEquals(Color.RED, round.getPixel(52, 6));
    }

    @Test
    public void theRatePromptsPositiveButtonStoresRateAndOpensTheStore() {
        MainActivity activity = TestApp.launch();
        // Shows the rate dialog directly on the launched activity instead of waiting for it to
        // come up on its own.
        AppRate.with(activity).showRateDialog(activity);
        TestApp.run(200);

        Dialog prompt = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(200);

        // The positive button stores rate as true in the default preferences and opens the store
        // page for the app package.
        assertTrue(settings.getBoolean("rate", false));
        assertEquals("market://details?id=ru.evdano.sort", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
