/*
 * Base activity that hides the navigation bar in sticky immersive mode at creation and hides it
 * again 3 seconds after a system UI visibility change. hidePending keeps this to one queued
 * re-hide at a time.
 */
package ru.evdano.sort.data;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ImmersiveActivity extends AppCompatActivity {
    private boolean hidePending;
    private final boolean immersive;

    public ImmersiveActivity() {
        immersive = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        hideSystemUiNow(this);
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> onSystemUiVisibilityChanged(this, decorView, visibility));
    }

    private final void hideSystemUi() {
        // Setting these flags replaces all other system UI flags; clearing hidePending lets the
        // next change schedule a re-hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        hidePending = false;
    }

    // When the system bars come back (fullscreen flag cleared), hide them again after a delay.
    public static final void onSystemUiVisibilityChanged(ImmersiveActivity activity, View view, int visibility) {
        // hideSystemUi never sets the fullscreen flag, so this test passes on every change while
        // no re-hide is queued.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && !activity.hidePending) {
            activity.hidePending = true;
            view.postDelayed(() -> hideSystemUiNow(activity), 3000L);
        }
    }

    public static final void hideSystemUiNow(ImmersiveActivity activity) {
        activity.hideSystemUi();
    }
}
