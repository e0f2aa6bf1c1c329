package ru.evdano.sort;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.onesignal.OneSignal;

import ru.evdano.sort.data.AnalyticsTracker;
import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.data.RemoteConfigManager;
import ru.evdano.sort.data.SoundManager;

/**
 * The running application. It is set first in onCreate, because DifficultyLevel reads its strings
 * through it while the enum loads, and it starts the parts that run once per process.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    private DataUtil dataUtil;

    public static MainApplication getInstance() {
        return instance;
    }

    public DataUtil getDataUtil() {
        if (dataUtil == null) {
            dataUtil = new DataUtil(this);
        }
        return dataUtil;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // Firebase keeps its apps in a static map, so a second start in one process reuses it.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        SoundManager.INSTANCE.loadSounds();
        RemoteConfigManager.INSTANCE.fetchConfig();
        GameSyncManager.INSTANCE.refillRewardPoints(this);
        GameSyncManager.INSTANCE.syncOneTimePurchases(this, null);
        AnalyticsTracker.INSTANCE.subscribeGeneralTopic();
    }
}
