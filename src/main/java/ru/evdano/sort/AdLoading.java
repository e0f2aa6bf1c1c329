/*
 * Wraps Yandex Mobile Ads interstitial and rewarded ads behind one lazily created shared instance.
 * loadAd preloads a single interstitial, retries failed loads with capped exponential backoff, and
 * reloads after each dismissal. open shows that interstitial when it is ready and hands the
 * caller's callback to the listener; if no ad is ready, it runs the callback at once. showAd shows
 * a non-cancelable progress dialog, loads a fresh rewarded ad, shows it as soon as it loads, and
 * runs the callback only when a reward is granted. open reads mInterstitialAd directly, so loadAd
 * must run first. The dialog and toast helpers use the activity that showAd stores.
 */
package ru.evdano.sort;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class AdLoading {
    /**
     * Set by open and consumed by the interstitial listener, which runs it and then sets it to
     * null, so one open call runs its callback at most once through the listener.
     */
    private AdCallback pendingCallback;
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    static AdLoading instance;
    /**
     * Assigned only in showAd; createProgressDialog, showProgressDialog(int) and showToastError
     * all read it, so they depend on showAd having run.
     */
    Activity activity;

    private InterstitialAd mInterstitialAd;
    static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static AdLoading getInstance() {
        if (instance == null) {
            instance = new AdLoading();
        }

        return instance;
    }

    /**
     * Replaced with a new dialog on each showAd call, so helpers always act on the latest one.
     */
    private Dialog mProgressDialog; // Progress dialog
    private void createProgressDialog() {
        mProgressDialog = new Dialog(activity);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.item_progress_bar);
        // Non-cancelable, so the back button cannot close it; only dismissProgressDialog does.
        mProgressDialog.setCancelable(false);
    }

    /**
     * Does nothing before the first showAd. Exceptions from dismiss are swallowed so the ad
     * callbacks that call this keep running.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }



    /**
     * Counts consecutive interstitial load failures; onAdLoaded resets it to 0.
     */
    private int retryAttempt;
    /**
     * Returns without doing anything while an interstitial is already loaded. Otherwise it builds
     * a new InterstitialAd with a listener, replacing any unloaded one, and starts loading it.
     * Setup exceptions are sent to Crashlytics.
     */
    public void loadAd(Activity activity) {
        if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
            try {
                mInterstitialAd = new InterstitialAd(activity);
                mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
                mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        if (adRequestError != null) {
                            // Stores the last error code and description as Crashlytics custom
                            // keys, so they appear on later crash reports.
                            FirebaseCrashlytics.getInstance().setCustomKey("ERREAD1","CODE"+adRequestError.getCode());
                            FirebaseCrashlytics.getInstance().setCustomKey("ERREAD2","MES"+adRequestError.getDescription());
                        }
                        // Interstitial ad failed to load. Try again according to your retry strategy.
                        retryAttempt++;
                        try {
                            // Delay is 2^min(6, attempt) seconds: attempt 1 gives 2 s, 3 gives 8
                            // s, and attempt 6 or higher stays at 64 s.
                            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                            // Reloads the same InterstitialAd object, so this listener and the
                            // retry counter stay attached.
                            new Handler().postDelayed(() -> mInterstitialAd.loadAd(new AdRequest.Builder().build()), delayMillis);
                        }catch (Exception e){
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdLoaded() {
                        // A later failure starts the backoff again at 2 s.
                        retryAttempt = 0;
                    }

                    @Override
                    public void onAdShown() {
                    }
                    @Override
                    public void onAdDismissed() {
                        // Preloads the next interstitial right away so a later open can show it
                        // without waiting.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());

                        if (pendingCallback != null) {
                            pendingCallback.onAdFinished();
                        }

                        pendingCallback = null;
                    }

                    @Override
                    public void onImpression(@Nullable ImpressionData impressionData) {

                    }

                    @Override
                    public void onLeftApplication() {
                    }

                    @Override
                    public void onReturnedToApplication() {
                        // Also ends the flow when the user comes back from a click. Clearing the
                        // field keeps a later onAdDismissed from running the same callback a
                        // second time.
                        if (pendingCallback != null) {
                            pendingCallback.onAdFinished();
                        }

                        pendingCallback = null;
                    }
                });
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    /**
     * Single hook that ad flows call when the caller may continue.
     */
    public interface AdCallback{
        void onAdFinished();
    }

    /**
     * callback must be non-null, because it is called directly when no ad is loaded. When the ad
     * is shown, the callback is deferred until dismissal or return to the app.
     */
    public void open(AdCallback callback){
        this.pendingCallback = callback;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            this.pendingCallback.onAdFinished();
            this.pendingCallback = null;
        }
    }

    /**
     * Each call creates and loads a new RewardedAd that is shown as soon as it loads. callback
     * runs only from onRewarded. If loading fails, the dialog is dismissed, a toast is shown and
     * callback is never called.
     */
    public void showAd(final Activity activity, final AdCallback callback) {
        try {
            // Must come before createProgressDialog and showProgressDialog, which read this field.
            this.activity = activity;
            createProgressDialog();
            showProgressDialog(R.string.showadafter);
            final RewardedAd rewardedAd = new RewardedAd(activity);
            rewardedAd.setAdUnitId("YOUR_REWARDED_AD_UNIT_ID");
            rewardedAd.setRewardedAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                    dismissProgressDialog();
                    // The description is kept as a Crashlytics custom key and not as a recorded
                    // exception.
                    FirebaseCrashlytics.getInstance().setCustomKey("onAdFailedToLoad", adRequestError.getDescription());
                    showToastError("Ad didn't load");
                }

                @Override
                public void onAdLoaded() {
                    try {
                        dismissProgressDialog();
                        // The ad was loaded successfully. Now you can show loaded ad.
                        if (rewardedAd.isLoaded()) {
                            // Shows only if the ad still reports loaded when this callback runs.
                            rewardedAd.show();
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onRewarded(@NonNull Reward rewarded) {
                    // The reward event is the only path that tells the caller to continue.
                    dismissProgressDialog();
                    callback.onAdFinished();
                }

                @Override
                public void onImpression(@Nullable ImpressionData impressionData) {

                }

                @Override
                public void onAdShown() {
                }

                @Override
                public void onLeftApplication() {
                }

                @Override
                public void onReturnedToApplication() {
                }
            });
            rewardedAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // Removes the spinner if setup throws, so the non-cancelable dialog is not left on
            // screen.
            dismissProgressDialog();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showProgressDialog(int strId) {


        // Resolves the string through the stored activity and then delegates to the String
        // overload.
        showProgressDialog(activity.getString(strId));
    }

    /**
     * Shows a long, centered toast. Styling (white text on a red background) is attempted, but any
     * failure skips the styling while the toast is still shown.
     */
    public void showToastError(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        try {
            View toastView = toast.getView();
            // Turns a null view into an exception that the outer catch absorbs, so the styling is
            // skipped.
            Objects.requireNonNull(toastView);
            TextView toastMessage = toastView.findViewById(android.R.id.message);

            if (toastMessage != null) {
                toastMessage.setTextColor(Color.WHITE);
                try {
                    toastMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } catch (Exception e) {
                }
                toastView.setBackgroundColor(Color.RED);
            }
        } catch (Exception e) {
        }
        toast.show();
    }

    /**
     * Sets the message text on the latest dialog and shows it only if it is not already visible.
     * With no dialog created yet, it does nothing.
     */
    public void showProgressDialog(String message) {
        if (mProgressDialog != null) {
            ((TextView) mProgressDialog.findViewById(R.id.tv_message)).setText(message);
        }

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
}
