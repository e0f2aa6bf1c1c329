/*
 * Main screen of the puzzle app: it shows a home list of Play and Levels buttons and opens game
 * and level-selection fragments in a container that replaces that list while visible. onCreate may
 * schedule loading or syncing of default puzzles on a thread pool, then loads a banner ad, creates
 * the progress store, wires the buttons, copies values from the "TEMPPREF" preferences into the
 * default preferences, sets up the rating prompt and opens the privacy dialog if needed. Fragments
 * opened through goToFragment are tracked in mListFragments, which backToHome and backStack use to
 * handle the back key before a double press exits. onResume shows a one-time warning stored in
 * preferences, and getStore lazily supplies the PlayerProgressStore.
 */
package ru.evdano.sort;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.vorlonsoft.android.rate.AppRate;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import java.util.ArrayList;
import java.util.Objects;

import ru.evdano.sort.data.AnimationHelper;
import ru.evdano.sort.data.AppExecutors;
import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.data.ImmersiveActivity;
import ru.evdano.sort.data.PlayerProgressStore;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.StoreProvider;
import ru.evdano.sort.wat.model.Callback;
import ru.evdano.sort.wat.model.DifficultyLevel;

/**
 * Acts as the StoreProvider through getStore, which creates the shared PlayerProgressStore on
 * demand.
 */
public class MainActivity extends ImmersiveActivity implements IDBFragmentConstants , StoreProvider {

    public void setIsAllowPressMoreToExit(boolean isAllowPressMoreToExit) {
    }

    private long pivotTime;  // Помогает определить, что пользователь дважды нажимает на кнопку "Назад"
    /**
     * Counts back presses that no fragment consumed; pressMoreToExitApp resets it to zero when the
     * gap since pivotTime exceeds 2000 ms.
     */
    private int countToExit = 0;
    Toolbar toolbar;
    private FrameLayout mLayoutContainer;
    private AppBarLayout mAppBarLayout;
    private Dialog mProgressDialog;
    /**
     * Fragments in the order goToFragment added them; backStack removes from the end. addFragment
     * and backStack lock on this list, and it stays null until createArrayFragment runs.
     */
    public ArrayList<Fragment> mListFragments;
    /**
     * Cleared by StartGameCallback and ResumeGameCallback before they navigate.
     */
    public boolean resumePending;
    private BannerAdView adView;
    /**
     * Default shared preferences, assigned in onCreate and null before that; the rating prompt,
     * the share and rate handlers and the onResume warning read and write it.
     */
    SharedPreferences prefs;
    /**
     * Holds the latest dialog from showDescription so that its close button can dismiss it.
     */
    AlertDialog descriptionDialog;
    public PlayerProgressStore progressStore;
    Button start;
    LinearLayout linearLayout;


    /**
     * Rating prompt thresholds, cast to byte in showAppRate.
     */
    int NUMBER_INSTALL_DAYS = 1;
    int NUMBER_LAUNCH_TIMES=2;
    int REMIND_TIME_INTERVAL=1;

    /**
     * Not cancelable, and the back key is swallowed, so only dismissProgressDialog closes it.
     */
    private void createProgressDialog() {
        mProgressDialog = new Dialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.item_progress_bar);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else
                    return false;
            }
        });
    }

    /**
     * Tries the store app's market: URI first; if no activity handles it,
     * ActivityNotFoundException leads to the web page instead. An exception from that fallback
     * start reaches the caller.
     */
    public static void openStorePage(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + "ru.evdano.sort");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // Opens the store as a separate document task that is not kept in history, so returning
        // does not land back on the store page.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + "ru.evdano.sort")));
        }
    }
    /**
     * Chooses by a stored flag: when the default puzzle set flag is already true, puzzles are
     * synced; otherwise the defaults are loaded. Called on a pool thread from onCreate, not on the
     * main thread.
     */
    private void initDefaultPuzzles() {
        if (PreferenceStore.INSTANCE.getBoolean(this, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE)) {
            GameSyncManager.syncPuzzlesWithDefaults(GameSyncManager.INSTANCE, false, null, 0L, 6, null);
        }else{
            GameSyncManager.loadDefaultPuzzlesWithDefaults(GameSyncManager.INSTANCE, this, 0, 2, null);
        }
   }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Scheduling is skipped only when the activity is not the task root, the intent has the
        // LAUNCHER category and its action is non-null and not MAIN; any other launch schedules
        // the puzzle work.
        if(isTaskRoot() || (!getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) ||
                getIntent().getAction()==null ||
                TextUtils.equals(getIntent().getAction(), Intent.ACTION_MAIN)){

            try {
                // Runs off the main thread; a failure to submit the task is recorded instead of
                // stopping startup.
                AppExecutors.INSTANCE.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.initDefaultPuzzles();
                    }
                });
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        // Must run before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main);
        try {
            this.adView = this.findViewById(R.id.adView);
        }catch (Exception ignored){

        }
        try {
            // The banner is configured only when the layout has an adView; its sticky size follows
            // the screen width.
            if (this.adView != null) {
                adView.setAdUnitId("YOUR_YANDEX_AD_UNIT_ID");
                adView.setAdSize(AdSize.stickySize(ScreenUtil.INSTANCE.getScreenWidth(this)));
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        try {
            // If this throws, progressStore stays null and getStore creates it lazily later.
            progressStore = new PlayerProgressStore(this);
            // Copies the stored sound setting into app-wide state.
            Apps.getInstance().setEnablesound(progressStore.hasSound());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // The toolbar must be found before setUpActionBar, because setUpCustomizeActionBar
        // installs the support action bar only when it is non-null.
        toolbar = findViewById(R.id.toolbar);
        setUpActionBar();
        setIsAllowPressMoreToExit(false);
        // Must precede any goToFragment call; while the list is null, addFragment silently skips
        // tracking and back handling cannot pop those fragments.
        createArrayFragment();
        mLayoutContainer = findViewById(R.id.container);
        mAppBarLayout = findViewById(R.id.appbar);
        start=findViewById(R.id.buttonPlay);
        // Both buttons play a bounce animation and then run their callback: Play resumes or starts
        // a game, Levels opens difficulty selection.
        start.setOnClickListener(view -> AnimationHelper.INSTANCE.startBounceAnimation(view,this, new StartGameCallback(this)));
        findViewById(R.id.buttonLevels).setOnClickListener(view -> AnimationHelper.INSTANCE.startBounceAnimation(view, this, args -> goDifficultySelectionActivity()));

        linearLayout=findViewById(R.id.buttonlis);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences prefs;

        try {
            // Copies values from "TEMPPREF" into the default preferences: string keys only when
            // non-empty, boolean and long keys whenever present. TEMPPREF is then cleared, so each
            // value there is copied once. The 1000 * 60 * 60 default is 3,600,000 ms, one hour.
            prefs = getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE);
            if (prefs != null && this.prefs != null) {
                String key = "directorio";

                if (prefs.contains(key)) {
                    String directory = prefs.getString(key, "");
                    Objects.requireNonNull(directory);
                    if (!directory.isEmpty()) {
                        this.prefs.edit().putString(key, prefs.getString(key, "")).apply();
                    }
                }
                key = "sync_get_date";

                if (prefs.contains(key)) {
                    String sync_get_date = prefs.getString(key, "");
                    Objects.requireNonNull(sync_get_date);
                    if (!sync_get_date.isEmpty()) {
                        this.prefs.edit().putString(key, prefs.getString(key, "")).apply();
                    }
                }

                key = "sync_auto";

                if (prefs.contains(key)) {
                    this.prefs.edit().putBoolean(key, prefs.getBoolean(key, false)).apply();
                }

                key = "sync_auto_wifi";
                if (prefs.contains(key)) {
                    this.prefs.edit().putBoolean(key, prefs.getBoolean(key, false)).apply();
                }

                key = "sync_auto_interval";
                if (prefs.contains(key)) {
                    this.prefs.edit().putLong(key, prefs.getLong(key, 1000 * 60 * 60)).apply();
                }
                try {
                    // Clearing happens after all copies so that none of the values is lost; a
                    // failure here is ignored and the copies stand.
                    prefs.edit().clear().apply();
                } catch (Exception ignored) {

                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

            if (this.prefs != null) {
                String key = "sync_enable";
                if (this.prefs.contains(key)) {
                    if (this.prefs.getBoolean(key, false)) {
                        key = "sync_auto";
                        if (this.prefs.contains(key)) {
                            if (this.prefs.getBoolean(key, false)) {
                                key = "sync_auto_wifi";
                                if (this.prefs.contains(key)) {
                                    try {
                                        this.prefs.getBoolean(key, false);
                                    } catch (Exception ignored) {

                                    }
                                }
                                this.prefs.getLong("sync_auto_interval", 1000 * 60 * 60);
                            }
                        }
                    }
                }
            }

        // Runs before the privacy check, so both the rating prompt and the privacy dialog may
        // appear on one launch.
        showAppRate();
        // The privacy policy dialog opens whenever isPrivacyPolicyAnswered() is false. Any failure is ignored so
        // startup still completes.
        try {
            if (!MainApplication.getInstance().getDataUtil().isPrivacyPolicyAnswered()) {
                goPrivacy();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Gives every tracked DBFragment a chance to consume back through isCheckBack; the first that
     * returns true ends the search. Otherwise backStack pops the last tracked fragment, and if it
     * was a DBFragment the home buttons return. Example: one DBFragment whose isCheckBack is false
     * is removed, gets backToHome, the container hides and true is returned. False means nothing
     * was handled, so onKeyDown falls back to the double-press exit.
     */
    public boolean backToHome() {
        if (mListFragments != null && mListFragments.size() > 0) {
            for (Fragment itemFragment : mListFragments) {

                if (itemFragment instanceof DBFragment) {
                    if (((DBFragment) itemFragment).isCheckBack()) {
                        return true;
                    }
                }
            }
        }
        if (backStack()) {
            showHideLayoutContainer(false);
            return true;
        }
        return false;
    }


    @SuppressLint("InflateParams")
    public void showDescription(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (layoutInflater != null) {
                    View view = layoutInflater.inflate(R.layout.opisanie_dialog_spisok, null);

                    TextView textviewopis = view.findViewById(R.id.textViewopisa_new);
                    Button buttonclose = view.findViewById(R.id.buttonclose);
                    Button buttondshare = view.findViewById(R.id.buttonshare);
                    buttondshare.setOnClickListener(view1 -> {
                        openStorePage(MainActivity.this);

                        if (prefs != null) {
                            prefs.edit().putBoolean("ratedApp", true).apply();
                        }
                    });


                    try {
                        textviewopis.setText(text);
                    } catch (Exception ignored) {

                    }
                    alert.setView(view);
                    descriptionDialog = alert.create();

                    descriptionDialog.show();
                    // The close listener reads the descriptionDialog field, which was assigned
                    // just before show, so it closes this same dialog.
                    buttonclose.setOnClickListener(view12 -> {
                        if (descriptionDialog != null) {
                            descriptionDialog.dismiss();
                        }
                    });
                    }

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Replaces the list, so fragments tracked earlier are no longer reachable through backStack
     * even though they remain in the FragmentManager.
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<>();
    }

    /**
     * Variant with no exited id; any exception is recorded instead of thrown.
     */
    public void goToFragment(String tag, int container, Fragment newFragment, String back, Bundle bundle) {
        try {
            goToFragment(tag, container, newFragment, 0, back, bundle);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Null fragments are ignored and duplicates are kept; additions lock on the list to match the
     * removal in backStack.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null && mListFragments != null) {
            synchronized (mListFragments) {
                mListFragments.add(fragment);
            }
        }
    }

    public void goToFragment(String tag, int container, Fragment newFragment, int idFragmentExited, Bundle bundle) {
        goToFragment(tag, container, newFragment, idFragmentExited, null, bundle);
    }


    /**
     * A non-empty tag that already exists in the FragmentManager makes this a no-op, so repeated
     * taps do not stack copies. The new fragment is added over the container rather than replacing
     * anything, and the fragment with idFragmentExited and the one tagged back are hidden. A null
     * bundle stays null, so id_fragment and name_fragment reach the fragment only when a bundle is
     * passed. commitAllowingStateLoss lets the transaction go through even after the state has
     * been saved.
     */
    public void goToFragment(String tag, int container, Fragment newFragment, int idFragmentExited, String back, Bundle bundle) {
        if (!TextUtils.isEmpty(tag)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                return;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (bundle != null) {
            if (idFragmentExited != 0) {
                bundle.putInt("id_fragment", idFragmentExited);
            }
            if (!TextUtils.isEmpty(back)) {
                bundle.putString("name_fragment", back);
            }
        }
        newFragment.setArguments(bundle);
        addFragment(newFragment);
        ft.add(container, newFragment, tag);
        if (idFragmentExited != 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(idFragmentExited);
            if (fragment != null) {
                ft.hide(fragment);
            }
        }
        if (!TextUtils.isEmpty(back)) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(back);
            if (oldFragment != null) {
                ft.hide(oldFragment);
            }
        }
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the last tracked fragment whatever its type, but returns true only for a DBFragment,
     * which is told to go home. A removed fragment of another type yields false, and an empty or
     * null list also returns false.
     */
    public boolean backStack() {
        if (mListFragments != null && mListFragments.size() > 0) {
            synchronized (mListFragments) {
                Fragment fragment = mListFragments.remove(mListFragments.size() - 1);
                if (fragment instanceof DBFragment) {
                    ((DBFragment) fragment).backToHome(this);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Switches between the fragment container and the home button list. Example: true shows the
     * container, hides the buttons, enables the up arrow, hides the logo and expands the app bar;
     * false reverses these and resets the title to the app name.
     */
    public void showHideLayoutContainer(boolean isShow) {
        mLayoutContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        linearLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isShow);
            actionBar.setHomeButtonEnabled(isShow);
            actionBar.setDisplayUseLogoEnabled(!isShow);
            actionBar.setDisplayShowHomeEnabled(!isShow);
        }
        if (isShow) {
            mAppBarLayout.setExpanded(true);
        } else {
            setActionBarTitle(R.string.app_name);
        }
    }

    /**
     * Order matters: setUpCustomizeActionBar installs the toolbar as the support action bar, so
     * the later calls find one only if the toolbar exists.
     */
    private void setUpActionBar() {
        setUpCustomizeActionBar();
        removeElevationActionBar();
        setColorForActionBar(Color.TRANSPARENT);
        setActionBarTitle(R.string.app_name);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Shows the title in white and tints the overflow icon white with SRC_ATOP so it stays visible
     * on the transparent bar.
     */
    public void setUpCustomizeActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_vert_white_24dp);
            if (icon != null) {
                icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            toolbar.setOverflowIcon(icon);
        }
    }

    public void removeElevationActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    public void setColorForActionBar(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setActionBarTitle(int id) {
        setActionBarTitle(getResources().getString(id));
    }

    /**
     * Each navigation method shows the container, sets a title and opens its fragment under a
     * fixed tag; the tag check in goToFragment keeps a second copy from opening while the first is
     * still attached.
     */
    public void goDifficultySelectionActivity() {
        showHideLayoutContainer(true);
        setActionBarTitle(R.string.levels);
        goToFragment("gameplayselect", R.id.container, new DifficultySelectionActivity(), 0, new Bundle());
    }

    public void goPuzzleGamePlayActivity() {
        showHideLayoutContainer(true);
        setActionBarTitle(R.string.game);
        goToFragment("gameplay", R.id.container, new PuzzleGamePlayActivity(), 0, new Bundle());
    }

    /**
     * Calls backToHome first so the current screen is popped before the puzzle with this id opens
     * under its own tag.
     */
    public void goPuzzleGamePlayActivity(String id) {
        backToHome();
        showHideLayoutContainer(true);
        setActionBarTitle(R.string.game);
        Bundle bundle =new Bundle();

        bundle.putString(PuzzleGamePlayActivity.Companion.getPuzzleIdKey(),id);
       goToFragment("gameplayid", R.id.container, new PuzzleGamePlayActivity(), 0, bundle);
    }

    /**
     * Opens the game fragment with the resume flag set so it continues the paused game.
     */
    public void goPuzzleGameResumeActivity() {
        showHideLayoutContainer(true);
        setActionBarTitle(R.string.game);
        Bundle bundle =new Bundle();

        bundle.putBoolean(PuzzleGamePlayActivity.Companion.getResumeGameKey(),true);
        goToFragment("gameresume", R.id.container, new PuzzleGamePlayActivity(), 0, bundle);
    }

    /**
     * Creates the dialog on first use and updates its message on every call; show runs only if the
     * dialog is not already visible, so repeated calls just change the text.
     */
    public void showProgressDialog(int messageId) {
        if (mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception ignored) {

            }
        }
        if (mProgressDialog != null) {
            ((TextView) mProgressDialog.findViewById(R.id.tv_message)).setText(getString(messageId));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            try {
                createProgressDialog();
            } catch (Exception ignored) {

            }
        }
        if (mProgressDialog != null) {
            ((TextView) mProgressDialog.findViewById(R.id.tv_message)).setText(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Only hides the dialog; the instance is kept and reused by the next showProgressDialog.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }

    public void showToast(int messageId) {
        showToast(getString(messageId));
    }

    public void showToastError(int messageId) {
        showToastError(getString(messageId));
    }

    /**
     * Centered, short toast with white text on a green background. When getView returns null,
     * requireNonNull throws into the inner catch and the toast appears unstyled; a failure outside
     * the styling is also ignored.
     */
    public void showToast(String messageId) {
        try {
            Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);

            try {
                TextView tv = Objects.requireNonNull(toast.getView()).findViewById(android.R.id.message);
                View toastLayout = toast.getView();
                if (tv != null && toastLayout != null) {
                    tv.setTextColor(Color.WHITE);
                    try {
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } catch (Exception ignored) {

                    }
                    toastLayout.setBackgroundColor(Color.parseColor("#388E3C"));
                }
            } catch (Exception ignored) {

            }
            toast.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same as showToast but long and red; here makeText and show are not inside a try block.
     */
    public void showToastError(String messageId) {
        Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        try {
            TextView tv = Objects.requireNonNull(toast.getView()).findViewById(android.R.id.message);
            View toastLayout = toast.getView();
            if (tv != null && toastLayout != null) {
                tv.setTextColor(Color.WHITE);
                try {
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } catch (Exception ignored) {

                }
                toastLayout.setBackgroundColor(Color.RED);
            }
        } catch (Exception ignored) {

        }
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_screen, menu);
        return true;
    }


    /**
     * Home acts like back, rate marks "ratedApp" before opening the store, and website opens the
     * privacy dialog. Every branch ends in the superclass call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backToHome();
        } else if (id == R.id.action_rate_me) {
            try {
                if (prefs != null) {
                    prefs.edit().putBoolean("ratedApp", true).apply();
                }
                openStorePage(this);
            } catch (Exception ignored) {

            }

        } else if (id == R.id.changed) {
            showDescription(getString(R.string.chagdata));

        } else if (id == R.id.action_share) {
            // Uses the installed package name, whereas openStorePage uses the fixed id "ru.evdano.sort".
            String gamepackage = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            // The info_share_app format receives the app name as its first argument and the store
            // URL as its second.
            String strShareText = String.format(getString(R.string.info_share_app), getString(R.string.app_name), gamepackage);
            // launch chooser so user can pick the application
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, strShareText);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

        } else if (id == R.id.action_visit_website) {
            goPrivacy();
        }
        else if(id==R.id.action_settings){
            showSetting();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog without a title; a failure to set the style is ignored and the dialog still shows.
     */
    public void showSetting() {
        DialogFragment newFragment = new FragmentSetting();
        try {
            newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }catch (Exception ignored){

        }
        newFragment.show(getSupportFragmentManager(), "fragmetsetting");

    }
    /**
     * Opened both from onCreate, when the policy is unanswered, and from the website menu item.
     */
    public void goPrivacy(){
        DialogFragment newFragment = new PrivacyPolicyFragment();
        newFragment.show(getSupportFragmentManager(), "fragmetprivacy");
    }

    /**
     * Non-cancelable warning whose Open button starts a view intent for the link in a new task;
     * failures to open or to dismiss are ignored, as is any failure to build the dialog.
     */
    private void showWar(String textvar, final String linksite) {
        try{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setTitle(R.string.title_warning);
        builder.setMessage(textvar);
        builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linksite));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        }catch (Exception e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first.
        GameSyncManager.INSTANCE.upSyncPurchases(null);
        // When "newWar" is true, the message and URL are read, and the dialog appears only if both
        // are non-empty. Both keys are then removed and "newWar" set to false, so the warning
        // shows on one resume at most. Example: newWar true with a message but no URL key skips
        // the inner block and only resets the flag.
        String key = "newWar";
        if (this.prefs != null && this.prefs.contains(key) && this.prefs.getBoolean(key, false)) {
            key = "newWarOpis";
            if (this.prefs.contains(key) && this.prefs.contains("newWarUrl")) {
                String warmessage="";
                try {
                     warmessage = this.prefs.getString(key, "");
                }catch (Exception e){

                }
                key = "newWarUrl";
                String warurl="";
                try{
                    warurl = this.prefs.getString(key, "");
                }catch (Exception e){

                }
                if (!TextUtils.isEmpty(warurl) && !TextUtils.isEmpty(warmessage)) {
                    showWar(warmessage,warurl);
                }
                try{
                this.prefs.edit().remove("newWarOpis").apply();}catch (Exception ignored){

                }
                try{
                this.prefs.edit().remove("newWarUrl").apply();}catch (Exception ignored){

                }

            }
            try {
                this.prefs.edit().putBoolean("newWar", false).apply();
            }catch (Exception ignored){

            }
        }else{
            try {
                // Runs when no pending warning is flagged.
                OneSignal.clearOneSignalNotifications();
            }catch (Exception ignored){

            }
        }
    }

    /**
     * Play button action: a paused game is resumed; otherwise the displayed difficulty is set to
     * EASY and a new game opens.
     */
    public static final class StartGameCallback implements Callback {

        final MainActivity activity;

        public StartGameCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            activity.resumePending = false;
            if (PreferenceStore.INSTANCE.hasPausedGame(activity)) {
                activity.goPuzzleGameResumeActivity();
            } else {
                DifficultyLevel.Companion.setDisplayLevel(DifficultyLevel.EASY);
                activity.goPuzzleGamePlayActivity();
            }
        }
    }

    /**
     * Resumes only when a paused game exists; otherwise it just clears resumePending.
     */
    public static final class ResumeGameCallback implements Callback {

        final MainActivity activity;

        public ResumeGameCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            activity.resumePending = false;
            if (PreferenceStore.INSTANCE.hasPausedGame(activity)) {
                activity.goPuzzleGameResumeActivity();
            }
        }
    }
    /**
     * The rating prompt is configured only while the "rate" key is absent. Pressing the positive
     * button writes "rate" and opens the store, so later launches skip this setup.
     */
    public void showAppRate() {
        try {
            if (prefs != null) {
                // Once the positive button writes "rate", this setup is skipped on later launches.
                // monitor records the launch, and the dialog appears only when the install-day,
                // launch-count and remind thresholds set here are met.
                String key = "rate";
                if (!prefs.contains(key)) {
                    AppRate.with(this)
                            .setInstallDays((byte) NUMBER_INSTALL_DAYS)
                            .setLaunchTimes((byte) NUMBER_LAUNCH_TIMES)
                            .setRemindInterval((byte) REMIND_TIME_INTERVAL)
                            .setRemindLaunchesNumber((byte) 2)
                            .setShowLaterButton(true)

                            .setShowNeverButton(true)
                            .setDebug(false)
                            .setOnClickButtonListener(which -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    prefs.edit().putBoolean("rate", true).apply();
                                    try {
                                        openStorePage(MainActivity.this);
                                    }  catch (Exception ex) {
                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                    }
                                }
                            })
                            .monitor();
                    AppRate.showRateDialogIfMeetsConditions(this);
                }
            }
        }  catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Back is always consumed: handled by fragments when possible, otherwise counted toward
        // the double-press exit.
        switch (code) {
            case KeyEvent.KEYCODE_BACK: {
                if (backToHome()) return true;
                pressMoreToExitApp();
                return true;
            }
            default: {
                return super.onKeyDown(code, event);
            }
        }
    }

    /**
     * Example: a press at 0 ms sets pivotTime, shows the toast and makes the count 1. A second
     * press at 1500 ms finishes the activity. A second press at 3000 ms instead resets the count,
     * sets pivotTime to 3000, shows the toast again and makes the count 1.
     */
    private void pressMoreToExitApp() {
        if ((countToExit >= 1)) {
            if (System.currentTimeMillis() - pivotTime <= 2000) {
                finish();
                return;
            } else {
                countToExit = 0;
            }
        }
        pivotTime = System.currentTimeMillis();
        showToast(getString(R.string.info_press_again_to_exit));
        countToExit++;
    }

    @Override
    public void onDestroy() {
        // Releases the banner; failures are ignored because the activity is going away anyway.
        super.onDestroy();
        try {
            if (this.adView != null) {
                this.adView.destroy();
            }
        } catch (Exception ignored) {

        }
    }
    /**
     * Creates the store on first request when onCreate did not create it, then returns the same
     * instance on later calls.
     */
    @Override
    public PlayerProgressStore getStore() {
        if (progressStore == null) {
            progressStore = new PlayerProgressStore(this);
        }
        return progressStore;
    }
}
