/*
 * Shows the bundled privacy policy page in a dialog with accept and decline buttons. The current
 * choice is loaded from the app's data utility in onCreateView, and accepting also grants consent
 * flags to the Yandex Mobile Ads SDK. In onStop the choice is saved unless it was already accepted
 * when the dialog opened; the dialog is then dismissed and its WebView destroyed.
 */
package ru.evdano.sort;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.mobile.ads.common.MobileAds;

import org.jetbrains.annotations.NotNull;

/**
 * The Privacy Policy Dialog Fragment.
 */
public class PrivacyPolicyFragment extends DialogFragment implements
        View.OnClickListener {

    private MainActivity mainActivity;
    private View btnAccept;
    private View btnDecline;
    private WebView webView;
    private View progressBar;

    /**
     * Set when the stored choice was already accepted at creation; the accept button is then
     * hidden and onStop never writes the choice back.
     */
    boolean alreadyAccepted;

    /**
     * Current choice. It starts from the stored value and is persisted in onStop unless
     * alreadyAccepted is set.
     */
    boolean accepted;

    @Override
    public void onClick(final View v) {

        // Declining is stored as false in onStop only if the policy was not accepted before, so an
        // earlier acceptance is not revoked here.
        if (v.equals(btnDecline)) {

            accepted = false;
            dismissAllowingStateLoss();

        } else if (v.equals(btnAccept)) {

            accepted = true;

            try {
                // These consent calls run only on the accept path; declining leaves the ads SDK
                // settings as they were.
                MobileAds.setUserConsent(true);
                MobileAds.setLocationConsent(true);
                MobileAds.setAgeRestrictedUser(true);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            dismissAllowingStateLoss();
        }
    }


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        try {
            mainActivity = (MainActivity) getActivity();
            accepted = MainApplication.getInstance().getDataUtil().isAcceptedPrivacyPolicy();

            btnAccept = root.findViewById(R.id.btn_accept);

            btnDecline = root.findViewById(R.id.btn_decide);

            // Accept gets a listener only when not yet accepted, so the hidden button can never
            // reach onClick.
            if(accepted){
                alreadyAccepted = true;
                btnAccept.setVisibility(View.GONE);
            }else {
                btnAccept.setOnClickListener(this);
            }
            btnDecline.setOnClickListener(this);

            webView = root.findViewById(R.id.web_view);

            progressBar = root.findViewById(R.id.progress_bar);
        } catch (Exception e) {
            // An exception whose message contains the lowercase text "webview" shows a toast
            // asking the user to install the system WebView; any exception then dismisses the
            // dialog.
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                mainActivity.showToastError(R.string.no_webview_installed_you_must_install_system_webview_from_playstore_to_continue);
            }
            dismissAllowingStateLoss();
        }


        return root;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Dialog takes 70% of the screen width
            final Window window = getDialog().getWindow();
            final Point size = new Point();
            final Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            // For example, a 1080-pixel-wide display gives a 756-pixel dialog, and the int cast
            // drops any fraction.
            window.setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(!alreadyAccepted) {
            MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(accepted);
        }

        try {
            // Dismissing here closes the dialog whenever the fragment stops, for example when the
            // app moves to the background.
            dismissAllowingStateLoss();
        } catch (Exception ignore) {

        }

        if (webView != null) {
            // The WebView is destroyed after dismissal and must not be used afterwards.
            webView.destroy();
        }
    }

    @Override
    public void onViewCreated(@NotNull final View view, final Bundle savedInstanceState) {


        // webView is null when onCreateView failed before finding it, and no page is loaded in
        // that case.
        if (webView != null) {

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    // The progress bar is hidden once the local page finishes loading.
                    progressBar.setVisibility(View.GONE);
                }
            });

            // loading the privacy policy from assets
            webView.loadUrl("file:///android_asset/privacy.html");
        }
    }

}
