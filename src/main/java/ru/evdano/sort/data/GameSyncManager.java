/*
 * Keeps puzzles, hint and undo counters and purchase records in step across PreferenceStore, the
 * local DAOs, bundled asset files and Firebase. loadDefaultPuzzles imports bundled puzzle sets
 * once each, guarded by per-set flags. syncPuzzles returns early until the set-two flag is true,
 * so the import has to happen first. Puzzle down-sync reads the Realtime Database 155 records at a
 * time through PuzzleSyncListener, which calls syncPuzzles again until a short page arrives.
 * Purchase sync has two phases: syncOneTimePurchases sets a done flag, and upSyncPurchases needs
 * that flag before it pushes pending rows to Firestore.
 */
package ru.evdano.sort.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ru.evdano.sort.MainApplication;
import ru.evdano.sort.wat.model.CachedPuzzleHolder;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.SettingStatus;
import ru.evdano.sort.wat.model.SettingType;
import ru.evdano.sort.wat.model.SyncCallback;
import ru.evdano.sort.wat.model.UserPurchase;

/**
 * Manages puzzle data synchronization between the local SQLite database,
 * remote storage (Firebase Firestore and Realtime Database), and default puzzle assets.
 */
public final class GameSyncManager {

    /**
     * Single shared instance with no fields; all state lives in preferences, SQLite or Firebase.
     */
    public static final GameSyncManager INSTANCE = new GameSyncManager();

    /**
     * Fallback used when the bundled puzzles cannot be imported. It marks sets one and two done
     * without loading them, which lets syncPuzzles run. It then starts a sync with mask 6: bit 2
     * drops the callback, bit 4 takes the start time from PuzzleDao's latest modification time
     * instead of 0, and forceSync stays true because bit 1 is clear.
     */
    public void initDefaultPuzzles(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_ONE_DONE, true);
        preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE, true);
        syncPuzzlesWithDefaults(this, true, null, 0L, 6, null);
    }

    /**
     * Read-add-write on the stored count, which starts from 0 when unset; a negative argument
     * lowers it.
     */
    public void addHintPoints(Context context, int points) {
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        int currentPoints = preferenceStore.getInt(context, PreferenceStore.PREF_HINT_POINTS, 0);
        preferenceStore.putInt(context, PreferenceStore.PREF_HINT_POINTS, currentPoints + points);
    }

    /**
     * Same read-add-write as addHintPoints, applied to the free undo count.
     */
    public void addUndoPoints(Context context, int points) {
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        int currentPoints = preferenceStore.getInt(context, PreferenceStore.PREF_UNDO_POINTS, 0);
        preferenceStore.putInt(context, PreferenceStore.PREF_UNDO_POINTS, currentPoints + points);
    }

    /**
     * Grants the daily undo reward once DayCounter reports at least one day since the stored
     * refill time, which reads as 0 when never set. The cap is checked only before adding. For
     * example, with a cap of 5, a daily amount of 3 and a current count of 4, the check 4 < 5
     * passes and the count becomes 7.
     */
    public void refillRewardPoints(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        long lastRefillTime = preferenceStore.getLong(context, PreferenceStore.PREF_REWARD_POINTS_ADD_TIME);

        Calendar lastRefillCalendar = Calendar.getInstance();
        lastRefillCalendar.setTimeInMillis(lastRefillTime);

        Calendar currentCalendar = Calendar.getInstance();

        long daysElapsed = DayCounter.INSTANCE.daysBetween(lastRefillCalendar, currentCalendar);
        if (daysElapsed > 0) {
            RemoteConfigManager config = RemoteConfigManager.INSTANCE;

            if (getUndoPoints(context) < config.getMaxUndoRewardPoints()) {
                addUndoPoints(context, (int) config.getDailyUndoRewardPoints());
            }

            // The timestamp moves forward whenever a day has passed, even when the cap blocked the
            // reward, so skipped days are not granted later.
            preferenceStore.putLong(context, PreferenceStore.PREF_REWARD_POINTS_ADD_TIME, currentCalendar.getTimeInMillis());
        }
    }

    /**
     * Lowers the free hint count only while it is positive, so this call never takes it below 0;
     * purchased units counted in getHintPointsTotal are not touched.
     */
    public void useHintPoint(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        if (preferenceStore.getInt(context, PreferenceStore.PREF_HINT_POINTS, 0) > 0) {
            preferenceStore.putInt(context, PreferenceStore.PREF_HINT_POINTS, preferenceStore.getInt(context, PreferenceStore.PREF_HINT_POINTS, 0) - 1);
        }
    }

    /**
     * Spends a free undo point first. Only when none remain does it take one unit from the active
     * purchase.
     */
    public void useUndoPoint(Context context) {
        if (getUndoPoints(context) > 0) {
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
            preferenceStore.putInt(context, PreferenceStore.PREF_UNDO_POINTS, preferenceStore.getInt(context, PreferenceStore.PREF_UNDO_POINTS, 0) - 1);
            return;
        }

        UserPurchaseDao userPurchaseDao = UserPurchaseDao.INSTANCE;
        UserPurchase userPurchase = userPurchaseDao.getActivePurchase();
        // With no active purchase, or none of its units left, the call changes nothing.
        if (userPurchase == null || userPurchase.getProductUnit() <= 0) {
            return;
        }

        // The unit is taken locally and the row is flagged so that upSyncPurchases later pushes
        // the lower count to Firestore.
        userPurchase.setProductUnit(userPurchase.getProductUnit() - 1);
        userPurchase.setUpSyncPending(true);
        userPurchaseDao.savePurchase(null, userPurchase);
    }

    // Applies default arguments for the parameters selected by the bit mask.
    public static void syncPuzzlesWithDefaults(GameSyncManager manager, boolean forceSync, SyncCallback callback,
            long modificationTimeAfter, int defaultMask, Object unused) {
        // Bit 1 forces forceSync to false, bit 2 drops the callback, and bit 4 replaces the time
        // with PuzzleDao.getLastModificationTime(). For example, mask 4 from PuzzleSyncListener
        // keeps forceSync true and keeps the callback, and resumes after the newest saved puzzle.
        manager.syncPuzzles((defaultMask & 1) != 0 ? false : forceSync, (defaultMask & 2) != 0 ? null : callback,
                (defaultMask & 4) != 0 ? PuzzleDao.INSTANCE.getLastModificationTime() : modificationTimeAfter);
    }

    /**
     * Starts a download of puzzles modified after modificationTimeAfter. It returns without
     * calling the callback if default set two is not yet imported, or, unless forced, if the last
     * down-sync is within the remote-config interval. An exception thrown while building the
     * request is recorded, and the callback is not called in that case either.
     */
    public void syncPuzzles(boolean forceSync, SyncCallback callback, long modificationTimeAfter) {
        try {
            MainApplication application = MainApplication.getInstance();
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;

            if (!preferenceStore.getBoolean(application, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE)) {
                return;
            }
            if (!forceSync) {
                long lastSyncTime = preferenceStore.getLong(application, PreferenceStore.PREF_LAST_PUZZLES_DOWN_SYNC_TIME);
                long cutoffTime = Calendar.getInstance().getTimeInMillis();
                long intervalMillis = RemoteConfigManager.INSTANCE
                        .getLong("key_puzzles_down_sync_cutoff_time");
                // Throttle check. With an interval of one hour and a last sync 30 minutes ago,
                // lastSyncTime is greater than now minus one hour, so nothing is fetched.
                if (lastSyncTime > cutoffTime - intervalMillis) {
                    return;
                }
            }

            DatabaseReference puzzlesRef = FirebaseDatabase.getInstance().getReference("puzzles_ref");
            // Starting at the given time plus 1 leaves out puzzles stamped exactly at that time,
            // which are already saved. The limit of 155 matches the full-page test in
            // PuzzleSyncListener.
            puzzlesRef.orderByChild("lastModificationTime")
                    .startAt(modificationTimeAfter + 1)
                    .limitToFirst(155)
                    .addListenerForSingleValueEvent(new PuzzleSyncListener(callback, application));
        } catch (Exception e) {
            // Only failures thrown while the request is set up land here; results and errors of
            // the read itself arrive through the listener.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public int getUndoPoints(Context context) {
        return PreferenceStore.INSTANCE.getInt(context, PreferenceStore.PREF_UNDO_POINTS, 0);
    }

    /**
     * Hint total is the free hint points plus all purchased units reported by UserPurchaseDao.
     */
    public int getHintPointsTotal(Context context) {
        return PreferenceStore.INSTANCE.getInt(context, PreferenceStore.PREF_HINT_POINTS, 0) + UserPurchaseDao.INSTANCE.getTotalProductUnits();
    }

    /**
     * Returns the same value as getUndoPoints: the undo total includes no purchase units.
     */
    public int getUndoPointsTotal(Context context) {
        return PreferenceStore.INSTANCE.getInt(context, PreferenceStore.PREF_UNDO_POINTS, 0);
    }

    /**
     * Imports up to eight bundled puzzle sets. Each set has its own done flag, so a set already
     * saved is skipped on later runs and on retries. Each asset holds a JSON string. It is parsed,
     * decrypted by AesCrypto.decryptHex, read as a CachedPuzzleHolder and turned into puzzles by
     * buildPuzzles before PuzzleDao saves them.
     */
    public void loadDefaultPuzzles(Context context, int retryCount) {
        try {
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_ONE_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_1.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                // The flag is set only after the save returns, so a failure partway through
                // retries that same set and leaves earlier sets alone.
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_ONE_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_2.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_THREE_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_3.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_THREE_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_FOUR_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_4.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_FOUR_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_FIVE_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_5.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_FIVE_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_SIX_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_6.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_SIX_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_SEVEN_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_7.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_SEVEN_DONE, true);
            }

            if (!preferenceStore.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_EIGHT_DONE)) {
                InputStream inputStream = context.getAssets().open("default_puzzles_set_8.txt");
                PuzzleDao.INSTANCE.savePuzzles(new Gson()
                        .fromJson(AesCrypto.decryptHex(new Gson()
                                .fromJson(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)),
                                        String.class)), CachedPuzzleHolder.class).buildPuzzles());
                preferenceStore.putBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_EIGHT_DONE, true);
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is not retried. It goes straight to initDefaultPuzzles,
            // which marks only sets one and two done.
            FirebaseCrashlytics.getInstance().recordException(e);
            initDefaultPuzzles(context);
        } catch (Exception | OutOfMemoryError error) {
            FirebaseCrashlytics.getInstance().recordException(error);
            // Other exceptions and OutOfMemoryError retry by recursion. Starting at 0, attempts
            // run with retryCount 0, 1, 2 and 3, four in all, before falling back to
            // initDefaultPuzzles.
            if (retryCount <= 2) {
                loadDefaultPuzzles(context, retryCount + 1);
            } else {
                initDefaultPuzzles(context);
            }
        }
    }

    // Applies the default retry count when selected by the bit mask.
    public static void loadDefaultPuzzlesWithDefaults(GameSyncManager manager, Context context, int retryCount,
            int defaultMask, Object unused) {
        // Only bit 2 is honoured here: it resets retryCount to 0, so the retries start from the
        // beginning.
        manager.loadDefaultPuzzles(context, (defaultMask & 2) != 0 ? 0 : retryCount);
    }

    /**
     * Values are stored under the enum constant's name. A missing or empty value maps to OFF. A
     * stored name that is not a SettingStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    public SettingStatus getSettingStatus(Context context, SettingType settingType) {
        String statusName = PreferenceStore.INSTANCE.getString(context, settingType.name());
        if (statusName == null || statusName.length() == 0) {
            return SettingStatus.OFF;
        }
        return SettingStatus.valueOf(statusName);
    }

    public void setSettingStatus(Context context, SettingType settingType, SettingStatus status) {
        PreferenceStore.INSTANCE.putString(context, settingType.name(), status.name());
    }

    /**
     * Reconciles local purchases with Firestore until the done flag is set. That flag also gates
     * upSyncPurchases. Local purchases are indexed by order id so that remote documents can be
     * matched back to them.
     */
    public void syncOneTimePurchases(Context context, SyncCallback callback) {
        if (PreferenceStore.INSTANCE.getBoolean(context, PreferenceStore.PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE)) {
            return;
        }

        Query purchaseQuery = FirebaseFirestore.getInstance().collection("user_purchase/");
        HashMap<String, UserPurchase> purchaseMap = new HashMap<>();
        ArrayList<String> orderIds = new ArrayList<>();

        List<UserPurchase> localPurchases = UserPurchaseDao.INSTANCE.getAllPurchases();
        for (UserPurchase purchase : localPurchases) {
            orderIds.add(purchase.getOrderId());
            purchaseMap.put(purchase.getOrderId(), purchase);
        }

        // With no local purchases there is nothing to reconcile. The flag is set and success is
        // reported without a network call, which also keeps whereIn from getting an empty list.
        if (orderIds.isEmpty()) {
            PreferenceStore.INSTANCE.putBoolean(context, PreferenceStore.PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE, true);
            if (callback != null) {
                callback.success();
            }
            return;
        }

        // Matches remote documents whose orderId is one of the local order ids. Firestore caps
        // how many values whereIn accepts.
        purchaseQuery.whereIn("orderId", orderIds).get()
                .addOnSuccessListener(queryDocumentSnapshots -> onOneTimePurchaseSuccess(purchaseMap, context, callback, queryDocumentSnapshots))
                .addOnCanceledListener(() -> onOneTimePurchaseCanceled(callback))
                .addOnFailureListener(e -> onSyncFailure(callback, e));
    }

    /**
     * Success path of the Firestore query; it forwards the result to handlePurchaseSnapshot.
     */
    public static void onOneTimePurchaseSuccess(HashMap<String, UserPurchase> purchaseMap, Context context, SyncCallback callback, QuerySnapshot querySnapshot) {
        handlePurchaseSnapshot(purchaseMap, context, callback, querySnapshot);
    }

    /**
     * A cancelled query reports failure without setting the done flag, so the next call tries
     * again.
     */
    public static void onOneTimePurchaseCanceled(SyncCallback callback) {
        reportFailure(callback);
    }

    public static void reportFailure(SyncCallback callback) {
        if (callback != null) {
            callback.failure();
        }
    }

    /**
     * Matches each remote purchase to its local copy by order id. If the local unit count is at
     * least the remote count, the remote count wins: local 5 and remote 3 leaves 3. If the local
     * count is lower, for example local 2 and remote 4, local keeps 2 and is flagged for upload.
     */
    public static void handlePurchaseSnapshot(HashMap<String, UserPurchase> purchaseMap, Context context, SyncCallback callback, QuerySnapshot querySnapshot) {
        List<DocumentSnapshot> documents = querySnapshot.getDocuments();
        if (!documents.isEmpty()) {
            for (DocumentSnapshot document : documents) {
                UserPurchase remotePurchase = null;
                if (document != null && document.exists()) {
                    remotePurchase = document.toObject(UserPurchase.class);
                }
                if (remotePurchase == null) {
                    continue;
                }

                UserPurchase localPurchase = purchaseMap.get(remotePurchase.getOrderId());
                if (localPurchase != null) {
                    if (localPurchase.getProductUnit() >= remotePurchase.getProductUnit()) {
                        localPurchase.setProductUnit(remotePurchase.getProductUnit());
                    } else {
                        localPurchase.setUpSyncPending(true);
                    }
                }

                UserPurchaseDao.INSTANCE.savePurchase(null, localPurchase);
            }
        }

        // Also reached when the result is empty, so the done flag is set whenever the query
        // succeeds.
        PreferenceStore.INSTANCE.putBoolean(context, PreferenceStore.PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE, true);
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * Failure path: records the exception and reports failure, leaving the done flag unset.
     */
    public static void onSyncFailure(SyncCallback callback, Exception error) {
        FirebaseCrashlytics.getInstance().recordException(error);
        reportFailureWithException(callback, error);
    }

    /**
     * The exception is not passed on; the callback only receives failure().
     */
    public static void reportFailureWithException(SyncCallback callback, Exception error) {
        if (callback != null) {
            callback.failure();
        }
    }

    /**
     * Pushes purchases flagged for upload to Firestore, using the order id as the document id. It
     * waits for the one-time down-sync flag so that counts are reconciled before they are sent. It
     * is throttled by a remote-config interval in the same way as syncPuzzles.
     */
    public void upSyncPurchases(SyncCallback callback) {
        MainApplication application = MainApplication.getInstance();
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;

        if (!preferenceStore.getBoolean(application, PreferenceStore.PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE)) {
            return;
        }

        long lastSyncTime = preferenceStore.getLong(application, PreferenceStore.PREF_LAST_USER_PURCHASE_UP_SYNC_TIME);
        long cutoffTime = Calendar.getInstance().getTimeInMillis();
        long intervalMillis = RemoteConfigManager.INSTANCE
                .getLong("user_purchase_upsync_time");

        if (lastSyncTime > cutoffTime - intervalMillis) {
            return;
        }

        CollectionReference purchaseCollection = FirebaseFirestore.getInstance().collection("user_purchase/");
        List<UserPurchase> pendingPurchases = UserPurchaseDao.INSTANCE.getPendingSyncPurchases();
        if (!pendingPurchases.isEmpty()) {
            for (UserPurchase purchase : pendingPurchases) {
                // The flag is cleared before the write, so the uploaded document and the local row
                // both carry false. set() is not awaited, so the row is saved right away.
                purchase.setUpSyncPending(false);
                purchaseCollection.document(purchase.getOrderId()).set(purchase);
                UserPurchaseDao.INSTANCE.savePurchase(null, purchase);
            }
            // The callback fires only when something was pending. With nothing to upload no
            // callback is made, but the sync time is still updated.
            if (callback != null) {
                callback.success();
            }
        }

        PreferenceStore.INSTANCE.putLong(application, PreferenceStore.PREF_LAST_USER_PURCHASE_UP_SYNC_TIME, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Handles one page of the puzzle query started by syncPuzzles. It keeps the caller's callback
     * and the application context for the asynchronous reply.
     */
    public static final class PuzzleSyncListener implements ValueEventListener {

        public final SyncCallback callback;

        public final MainApplication app;

        public PuzzleSyncListener(SyncCallback callback, MainApplication app) {
            this.callback = callback;
            this.app = app;
        }

        /**
         * A cancelled read reports failure and leaves the last down-sync time unchanged, so the
         * throttle does not block a retry.
         */
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            if (callback != null) {
                callback.failure();
            }
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            onPuzzlesReceived(dataSnapshot);
        }

        /**
         * Children that fail to map to Puzzle are recorded and skipped, and those without data are
         * dropped. A page of 155 or more is treated as full: syncPuzzles runs again with mask 4,
         * forced, resuming after PuzzleDao's newest modification time, and the callback is handed
         * to the next page. Only a short page stamps the sync time and reports success.
         */
        public void onPuzzlesReceived(DataSnapshot dataSnapshot) {
            ArrayList<Puzzle> puzzleList = new ArrayList<>();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                try {
                    Puzzle puzzle = child.getValue(Puzzle.class);
                    if (puzzle != null && puzzle.getData() != null) {
                        puzzleList.add(puzzle);
                    }
                } catch (DatabaseException exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }

            PuzzleDao.INSTANCE.savePuzzles(puzzleList);
            if (puzzleList.size() >= 155) {
                GameSyncManager.syncPuzzlesWithDefaults(GameSyncManager.INSTANCE, true, callback, 0L, 4, null);
                return;
            }

            PreferenceStore.INSTANCE.putLong(this.app, PreferenceStore.PREF_LAST_PUZZLES_DOWN_SYNC_TIME, Calendar.getInstance().getTimeInMillis());
            if (callback != null) {
                callback.success();
            }
        }
    }

}
