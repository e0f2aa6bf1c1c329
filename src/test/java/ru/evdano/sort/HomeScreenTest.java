/*
 * Checks the home screen and its menus under Robolectric. It covers the level grid and difficulty
 * tabs, the settings and privacy dialogs and what they keep across a second launch, the store,
 * share and what's-new actions, start-up work on preferences, banner and system bars, and the
 * double-press back exit. Each test launches through TestApp, drives views or
 * onOptionsItemSelected directly, and reads results from preferences, PuzzleDao and Robolectric
 * shadows.
 */
package ru.evdano.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.PuzzleDao;
import ru.evdano.sort.data.SoundManager;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.SettingStatus;
import ru.evdano.sort.wat.model.SettingType;
import ru.evdano.sort.wat.model.UserPuzzleData;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Hands the activity a fake menu item carrying only an id, as a toolbar tap would, then gives
     * queued work 500 ms through TestApp.run.
     */
    private static void menu(MainActivity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        TestApp.run(500);
    }

    /**
     * Returns the drawable resource the view's background was created from, so a test can tell
     * which selected or unselected background a tab or cell shows.
     */
    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static RecyclerView openLevels(MainActivity activity) {
        activity.findViewById(R.id.buttonLevels).performClick();
        TestApp.run(1000);
        return activity.findViewById(R.id.rvPuzzles);
    }

    @Test
    public void levelsShowsTheLevelGridAndOpensAnUnlockedPuzzle() {
        MainActivity activity = TestApp.launch();
        // The hint flag and the win for pz-01 are written before the grid is built, so the grid's
        // first binding already reflects them.
        PreferenceStore.INSTANCE.putBoolean(context, "PREF_IS_FIRST_GAME_HINT_SHOWN", true);
        PuzzleDao.INSTANCE.saveUserPuzzleData(null, new UserPuzzleData.Builder().id("pz-01").winCount(1).build());

        RecyclerView grid = openLevels(activity);
        // On opening, the title is the Levels string, the home buttons are hidden and the Easy tab
        // shows its selected background.
        assertEquals(activity.getString(R.string.levels), String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonlis).getVisibility());
        assertEquals(R.drawable.easy_bg_selected, drawableOf(activity.findViewById(R.id.tvEasy)));
        // The Easy grid has four cells. The first, titled 1, shows the win background from the
        // stored win, while the second shows the lock over the plain background.
        assertEquals(4, grid.getAdapter().getItemCount());
        TextView first = grid.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("1", first.getText().toString());
        assertEquals(R.drawable.puzzle_bg_win, drawableOf(first));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_Lock).getVisibility());
        assertEquals(R.drawable.puzzle_bg, drawableOf(grid.getChildAt(1).findViewById(R.id.tv_title)));

        // Switching to Medium moves the selected background to its tab, puts Easy back on its own
        // unselected background and makes Medium the selected level. Its first cell opens pz-05,
        // which is unlocked.
        activity.findViewById(R.id.tvMedium).performClick();
        TestApp.run(500);
        assertEquals(R.drawable.difficulty_level_bg_selected, drawableOf(activity.findViewById(R.id.tvMedium)));
        assertEquals(R.drawable.easy_bg, drawableOf(activity.findViewById(R.id.tvEasy)));
        assertEquals(DifficultyLevel.MEDIUM, DifficultyLevel.Companion.selectedLevel());
        assertTrue(PuzzleDao.INSTANCE.getPuzzleById("pz-05").isPuzzleUnlocked());
        grid.getChildAt(0).performClick();
        TestApp.run(1000);

        // Opening a puzzle replaces the level list, so the fragment list holds only the game.
        PuzzleGamePlayActivity game = (PuzzleGamePlayActivity) activity.mListFragments.get(0);
        assertEquals(1, activity.mListFragments.size());
        assertEquals("pz-05", ((ru.evdano.sort.wat.board.PuzzleBoard) game.getBoard()).getPuzzle().getId());
    }

    @Test
    public void aLockedCellDoesNothingAndTheSelectedTabReloadsNothing() {
        MainActivity activity = TestApp.launch();
        RecyclerView grid = openLevels(activity);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();

        // Clicking the already selected Easy tab keeps the same adapter, and clicking the locked
        // second cell opens nothing.
        activity.findViewById(R.id.tvEasy).performClick();
        grid.getChildAt(1).performClick();
        TestApp.run(500);

        assertSame(adapter, grid.getAdapter());
        assertEquals(1, activity.mListFragments.size());
        assertTrue(activity.mListFragments.get(0) instanceof DifficultySelectionActivity);

        // Enough Medium puzzles that scrolling down rebinds the rows of unlocked cells to locked ones.
        for (int i = 0; i < 60; i++) {
            GamePlayTest.store("m-" + i, DifficultyLevel.MEDIUM, 1000 + i, new int[][]{{0, 0, 0, 0}});
        }
        activity.findViewById(R.id.tvMedium).performClick();
        TestApp.run(500);
        // After scrolling 5000 pixels, clicking every visible cell, all of them locked, leaves the
        // level list in place.
        grid.scrollBy(0, 5000);
        TestApp.run(500);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
        }
        TestApp.run(500);
        assertTrue(activity.mListFragments.get(0) instanceof DifficultySelectionActivity);

        // Back from the level list returns to the home buttons and hides the fragment container.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.run(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlis).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void theGridScrollsToTheLastWinAndComesBackWhenItsViewIsRebuilt() {
        MainActivity activity = TestApp.launch();
        for (int i = 0; i < 60; i++) {
            GamePlayTest.store("m-" + i, DifficultyLevel.MEDIUM, 1000 + i, new int[][]{{0, 0, 0, 0}});
        }
        // Only m-50 is won, so after Medium opens and 2 s of work run, the first visible position
        // is above zero.
        PuzzleDao.INSTANCE.saveUserPuzzleData(null, new UserPuzzleData.Builder().id("m-50").winCount(1).build());
        RecyclerView grid = openLevels(activity);
        activity.findViewById(R.id.tvMedium).performClick();
        TestApp.run(2000);
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        DifficultySelectionActivity levels = (DifficultySelectionActivity) activity.mListFragments.get(0);
        // Detaching and attaching the fragment rebuilds its view. cells is read from the old grid
        // before the new one is looked up, and the new grid must show the same count with the Easy
        // tab's click listener bound again.
        activity.getSupportFragmentManager().beginTransaction().detach(levels).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(levels).commitNow();
        TestApp.run(500);
        int cells = grid.getAdapter().getItemCount();
        grid = levels.getView().findViewById(R.id.rvPuzzles);
        assertEquals(cells, grid.getAdapter().getItemCount());
        assertTrue(levels.getView().findViewById(R.id.tvEasy).hasOnClickListeners());
    }

    @Test
    public void theSoundSwitchTurnsTheMoveTickOnAndIsKeptForTheNextStart() throws Exception {
        MainActivity activity = TestApp.launch();
        menu(activity, R.id.action_settings);
        // The settings dialog is looked up by its fragment tag, and its sound switch starts off.
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmetsetting");
        Switch sound = settings.getDialog().findViewById(R.id.switch_sound);
        assertFalse(sound.isChecked());

        // performClick toggles the switch, so its listener stores ON at once.
        sound.performClick();
        assertEquals(SettingStatus.ON, GameSyncManager.INSTANCE.getSettingStatus(context, SettingType.SOUND));
        // With sound on, one TICK request adds exactly one playback, using the tick sound id.
        int before = playbacks().size();
        SoundManager.INSTANCE.playIfEnabled(context, ru.evdano.sort.wat.model.SoundType.TICK);
        TestApp.settle();
        assertEquals(before + 1, playbacks().size());
        assertEquals(SoundManager.tickSoundId, playbacks().get(before).soundId);

        // A second launch shows the stored ON. Turning it off again means the next TICK adds no
        // playback, so the count stays one above before.
        MainActivity again = TestApp.launch();
        menu(again, R.id.action_settings);
        settings = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("fragmetsetting");
        sound = settings.getDialog().findViewById(R.id.switch_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        SoundManager.INSTANCE.playIfEnabled(context, ru.evdano.sort.wat.model.SoundType.TICK);
        TestApp.settle();
        assertEquals(before + 1, playbacks().size());
    }

    @SuppressWarnings("unchecked")
    private static List<ShadowSoundPool.Playback> playbacks() throws Exception {
        ShadowSoundPool pool = shadowOf(SoundManager.soundPool);
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        return (List<ShadowSoundPool.Playback>) played.get(pool);
    }

    @Test
    public void acceptingThePrivacyPolicyIsStoredAndTheMenuShowsItWithoutAccept() {
        MainActivity activity = TestApp.launch();
        // On a first launch the privacy dialog opens by itself and loads the policy page from the
        // app's assets.
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmetprivacy");
        WebView page = privacy.getDialog().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());

        // Accepting stores the answer. A second launch shows no privacy dialog, and opening it
        // from the menu hides the accept button.
        privacy.getDialog().findViewById(R.id.btn_accept).performClick();
        TestApp.run(500);
        assertTrue(MainApplication.getInstance().getDataUtil().isAcceptedPrivacyPolicy());

        MainActivity again = TestApp.launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("fragmetprivacy"));
        menu(again, R.id.action_visit_website);
        privacy = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("fragmetprivacy");
        assertEquals(View.GONE, privacy.getDialog().findViewById(R.id.btn_accept).getVisibility());
    }

    @Test
    public void decliningThePrivacyPolicyIsRemembered() {
        MainActivity activity = TestApp.launch();
        DialogFragment privacy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmetprivacy");
        // Declining also counts as answered, with acceptance left false, so the next launch does
        // not ask again.
        privacy.getDialog().findViewById(R.id.btn_decide).performClick();
        TestApp.run(500);

        assertTrue(MainApplication.getInstance().getDataUtil().isPrivacyPolicyAnswered());
        assertFalse(MainApplication.getInstance().getDataUtil().isAcceptedPrivacyPolicy());
        assertNull(TestApp.launch().getSupportFragmentManager().findFragmentByTag("fragmetprivacy"));
    }

    @Test
    public void rateOpensTheStorePageAndMarksTheAppRated() {
        MainActivity activity = TestApp.launch();
        menu(activity, R.id.action_rate_me);

        // Rate starts the market link for the package and sets ratedApp in the default
        // preferences.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=ru.evdano.sort", store.getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ratedApp", false));
    }

    @Test
    public void theStoreFallsBackToTheWebPageWhenNoAppTakesTheMarketLink() {
        MainActivity activity = TestApp.launch();
        // With activity checking on, starting an intent that no activity resolves fails. Only the
        // http store page is given a resolver, so openStorePage must fall back from the market
        // link to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=ru.evdano.sort"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());

        MainActivity.openStorePage(activity);

        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsNewShowsTheChangesWithShareAndClose() {
        MainActivity activity = TestApp.launch();
        menu(activity, R.id.changed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the chagdata string. Its share button starts the market link, and close
        // dismisses it.
        assertEquals(activity.getString(R.string.chagdata), ((TextView) dialog.findViewById(R.id.textViewopisa_new)).getText().toString());

        dialog.findViewById(R.id.buttonshare).performClick();
        assertEquals("market://details?id=ru.evdano.sort", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.buttonclose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheAppNameAndLink() {
        MainActivity activity = TestApp.launch();
        menu(activity, R.id.action_share);

        // Share starts a chooser whose wrapped intent carries text with the app name and the https
        // store link. The text is also the assertion message, so a failure prints it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=ru.evdano.sort"));
    }

    @Test
    public void startPlacesTheBannerMovesOldSettingsOnceAndHidesTheSystemBars() {
        // Settings left in TEMPPREF are moved on start. The default preferences receive both
        // values and the old file ends up empty, so a later start has nothing to move.
        SharedPreferences old = context.getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE);
        old.edit().putString("directorio", "/music").putBoolean("sync_auto", true).apply();

        MainActivity activity = TestApp.launch();

        assertTrue(activity.findViewById(R.id.adView) instanceof BannerAdView);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("/music", prefs.getString("directorio", ""));
        assertTrue(prefs.getBoolean("sync_auto", false));
        assertTrue(old.getAll().isEmpty());

        View decor = activity.getWindow().getDecorView();
        // The decor view must carry both bits of 4098. After a visibility change clears them, the
        // activity sets them again within 3.1 s of posted work.
        assertEquals(4098, decor.getSystemUiVisibility() & 4098);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        TestApp.run(3100);
        assertEquals(4098, decor.getSystemUiVisibility() & 4098);
    }

    @Test
    public void backOnTheHomeScreenWarnsThenExitsWithinTwoSeconds() throws Exception {
        MainActivity activity = TestApp.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press only shows the press-again toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Sleeping real time past two seconds makes the next press count as a first press again,
        // giving another toast and no exit. A press straight after that one finishes the activity.
        Thread.sleep(2100);
        ShadowToast.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
