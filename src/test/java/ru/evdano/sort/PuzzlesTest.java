/*
 * Checks how app start fills the local puzzle store: on a first start it installs the bundled
 * default sets, it skips a set whose preference flag is already set, it falls back to a forced
 * server sync when a set can't be read, and it pages through the server sync. Tests put server
 * puzzles under the puzzles_ref node through putRemote, which records each id so clearRemote can
 * delete them after the test. TestApp.launch runs the start and waits for its background work
 * before the assertions read PuzzleDao and PreferenceStore.
 */
package ru.evdano.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.evdano.sort.data.CryptoKeys;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.PuzzleDao;
import ru.evdano.sort.wat.model.DifficultyLevel;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * FirebaseDatabase.getInstance gives one shared database, so anything written here outlives
     * the test unless it is removed.
     */
    private final DatabaseReference remote = FirebaseDatabase.getInstance().getReference("puzzles_ref");
    private final List<String> remoteIds = new ArrayList<>();

    @After
    public void clearRemote() {
        for (String id : remoteIds) {
            // Setting null deletes the child; without this, puzzles from one test would be found
            // by the next test's sync.
            remote.child(id).setValue(null);
        }
    }

    private void putRemote(String id, long lastModificationTime) {
        // Every remote puzzle is EASY with one row of four zeros; only the id and the modification
        // time vary, and the sync logic under test keys on the time.
        remote.child(id).setValue(GamePlayTest.puzzle(id, DifficultyLevel.EASY, lastModificationTime, new int[][]{{0, 0, 0, 0}}));
        remoteIds.add(id);
    }

    private void flag(String key) {
        PreferenceStore.INSTANCE.putBoolean(context, key, true);
    }

    @Test
    public void firstStartInstallsAllEightSets() {
        TestApp.launch();

        for (DifficultyLevel level : DifficultyLevel.Companion.displayLevels()) {
            // The level name is the failure message, so a failure names the level that came up
            // short.
            assertTrue(level.name(), PuzzleDao.INSTANCE.getActivePuzzles(level).size() >= 3);
        }
        assertTrue(PuzzleDao.INSTANCE.getPuzzleById("pz-14").isMasked());
        assertTrue(PreferenceStore.INSTANCE.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_EIGHT_DONE));
        // After a full install the first EASY puzzle is pz-01, the same puzzle the next tests use
        // to tell whether set one was installed.
        assertEquals("pz-01", PuzzleDao.INSTANCE.getFirstEasyPuzzleId());
    }

    @Test
    public void laterStartSavesOnlyNewerPuzzlesFromTheServer() {
        TestApp.launch();
        // Remote times are placed around the newest local time: newest - 1 is older and must be
        // skipped, newest + 1000 is newer and must be saved.
        long newest = PuzzleDao.INSTANCE.getLastModificationTime();
        putRemote("remote-old", newest - 1);
        putRemote("remote-new", newest + 1000);

        // The second launch is a later start, which syncs from the server instead of installing
        // sets again.
        TestApp.launch();

        assertNotNull(PuzzleDao.INSTANCE.getPuzzleById("remote-new"));
        assertNull(PuzzleDao.INSTANCE.getPuzzleById("remote-old"));
        // The sync stores its own time, so this stays 0 until a down-sync has run.
        assertTrue(PreferenceStore.INSTANCE.getLong(context, PreferenceStore.PREF_LAST_PUZZLES_DOWN_SYNC_TIME) > 0);
    }

    @Test
    public void aSetAlreadyFlaggedIsNotReloaded() {
        // With set one flagged done before the first start, pz-01 is never installed, while pz-03
        // still arrives, so pz-03 is installed by some other step of the start.
        flag(PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_ONE_DONE);

        TestApp.launch();

        assertNull(PuzzleDao.INSTANCE.getPuzzleById("pz-01"));
        assertNotNull(PuzzleDao.INSTANCE.getPuzzleById("pz-03"));
    }

    @Test
    public void anUnreadableSetFallsBackToAForcedSync() {
        putRemote("remote-after-fallback", 5);
        // Changing the first byte of the key makes the bundled sets unreadable, which is what
        // sends the start to the forced sync.
        CryptoKeys.encryptedKey[0] = 1;
        try {
            TestApp.launch();
        } finally {
            CryptoKeys.encryptedKey[0] = 0;
        }

        // After the failure set one is missing, set two is flagged done while set three is not,
        // and the forced sync still fetched the remote puzzle.
        assertNull(PuzzleDao.INSTANCE.getPuzzleById("pz-01"));
        assertTrue(PreferenceStore.INSTANCE.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE));
        assertFalse(PreferenceStore.INSTANCE.getBoolean(context, PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_THREE_DONE));
        assertNotNull(PuzzleDao.INSTANCE.getPuzzleById("remote-after-fallback"));
    }

    @Test
    public void anUnforcedSyncWaitsForItsInterval() {
        flag(PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE);
        // A last sync one minute ago is inside the sync interval, so the unforced sync skips the
        // server and the remote puzzle is never fetched.
        PreferenceStore.INSTANCE.putLong(context, PreferenceStore.PREF_LAST_PUZZLES_DOWN_SYNC_TIME, System.currentTimeMillis() - 60_000);
        putRemote("remote-too-soon", 5);

        TestApp.launch();

        assertNull(PuzzleDao.INSTANCE.getPuzzleById("remote-too-soon"));
    }

    @Test
    public void aFullPageAsksForTheNextOne() {
        flag(PreferenceStore.PREF_IS_DEFAULT_PUZZLES_SET_TWO_DONE);
        // 160 remote puzzles with times 1 to 160; finding remote-155 and remote-160 shows the sync
        // asked for a next page after a full one instead of stopping at the first.
        for (int i = 1; i <= 160; i++) {
            putRemote("remote-" + i, i);
        }

        TestApp.launch();

        assertNotNull(PuzzleDao.INSTANCE.getPuzzleById("remote-155"));
        assertNotNull(PuzzleDao.INSTANCE.getPuzzleById("remote-160"));
    }
}
