/*
 * Plays real games under Robolectric. Each test launches the app, stores a small Easy puzzle that
 * Play opens first, taps tubes at their on-screen centres and clicks game icons. It then checks
 * the board's balls, the stored points and results, and the home screen. Ball lists read bottom to
 * top, with masked balls reported as id + 50. The store helper is package-visible and is also used
 * by HomeScreenTest.
 */
package ru.evdano.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.PuzzleDao;
import ru.evdano.sort.wat.board.PuzzleBoard;
import ru.evdano.sort.wat.model.Ball;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.GameResult;
import ru.evdano.sort.wat.model.PausedGame;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.PuzzleStatus;
import ru.evdano.sort.wat.model.UserPuzzleData;
import ru.evdano.sort.wat.utils.DotsProgressBar;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /** Tubes 0 and 1 swap their top balls through the empty tubes 2 and 3; three moves win. */
    private static final int[][] THREE_MOVES = {{0, 0, 0, 1}, {1, 1, 1, 0}, {-1, -1, -1, -1}, {-1, -1, -1, -1}};
    /**
     * These are three moves given as tap pairs. Tapping 0 then 2 lifts tube 0's top 1 into tube 2,
     * 1 then 0 drops tube 1's top 0 onto tube 0, and 2 then 1 returns the 1 to tube 1.
     */
    private static final int[] WINNING_TAPS = {0, 2, 1, 0, 2, 1};

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void startWithATestPuzzleFirst() {
        activity = TestApp.launch();
        // The oldest Easy puzzle is the one the first game opens.
        store("t-easy", DifficultyLevel.EASY, 1, THREE_MOVES);
    }

    /**
     * Saves the built puzzle through PuzzleDao with a null first argument. Storing an existing id
     * again replaces its layout, which leavingSavesTheGame relies on.
     */
    static void store(String id, DifficultyLevel level, long creationTime, int[][] tubes) {
        PuzzleDao.INSTANCE.savePuzzle(null, puzzle(id, level, creationTime, tubes));
    }

    /**
     * Builds an active puzzle whose creation and modification times both equal creationTime, so
     * that value alone places it among its level's puzzles. Each int row becomes one tube, with -1
     * entries kept as empty slots.
     */
    static Puzzle puzzle(String id, DifficultyLevel level, long creationTime, int[][] tubes) {
        Puzzle puzzle = new Puzzle();
        puzzle.setId(id);
        puzzle.setDifficultyLevelId(level.getId());
        puzzle.setStatusId(PuzzleStatus.ACTIVE.getId());
        puzzle.setCreationTime(creationTime);
        puzzle.setLastModificationTime(creationTime);
        ArrayList<ArrayList<Integer>> data = new ArrayList<>();
        for (int[] tube : tubes) {
            ArrayList<Integer> balls = new ArrayList<>();
            for (int ball : tube) {
                balls.add(ball);
            }
            data.add(balls);
        }
        puzzle.setData(data);
        return puzzle;
    }

    private PuzzleGamePlayActivity play() {
        activity.findViewById(R.id.buttonPlay).performClick();
        TestApp.run(1000);
        return game();
    }

    private PuzzleGamePlayActivity game() {
        return (PuzzleGamePlayActivity) activity.mListFragments.get(activity.mListFragments.size() - 1);
    }

    private static PuzzleBoard board(PuzzleGamePlayActivity game) {
        return (PuzzleBoard) game.getBoard();
    }

    private static void tap(PuzzleGamePlayActivity game, float x, float y) {
        // Sends only an ACTION_UP, with no ACTION_DOWN before it, at (x, y) in board-view
        // coordinates. The TestApp.run(1500) after it lets the move finish before the next tap;
        // aTapWhileABallIsMovingIsIgnored depends on leaving that run out.
        game.findViewCached(R.id.boardView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.run(1500);
    }

    static void tapTube(PuzzleGamePlayActivity game, int... tubes) {
        for (int tube : tubes) {
            PuzzleBoard board = board(game);
            // Taps the middle of each tube. For example, a start point of (100, 400) on an 80 by
            // 300 tube gives (140, 550).
            Point start = board.getTube(tube).getStartPoint();
            tap(game, (float) (start.x + board.tubeWidth / 2), (float) (start.y + board.tubeHeight / 2));
        }
    }

    private static List<Integer> balls(PuzzleGamePlayActivity game, int tube) {
        List<Integer> ids = new ArrayList<>();
        for (Ball ball : board(game).getTube(tube).getBalls()) {
            // A hidden ball of id 1 reads 51 and an uncovered one reads 1, matching the ids the
            // tests store.
            ids.add(ball.isMasked() ? ball.getId() + 50 : ball.getId());
        }
        return ids;
    }

    private void clickIcon(PuzzleGamePlayActivity game, int id) {
        game.findViewCached(id).performClick();
        TestApp.run(1500);
    }

    /**
     * Writes both counters straight into preferences, so the test starts with known undo and hint
     * points whatever the launch left there.
     */
    private void setPoints(int undo, int hint) {
        PreferenceStore.INSTANCE.putInt(context, PreferenceStore.PREF_UNDO_POINTS, undo);
        PreferenceStore.INSTANCE.putInt(context, PreferenceStore.PREF_HINT_POINTS, hint);
    }

    @Test
    public void playOpensTheFirstEasyPuzzleAndAWinLoadsTheNext() {
        // Read before playing, because the win must add exactly one point to whatever the launch
        // started with.
        int undoBefore = GameSyncManager.INSTANCE.getUndoPoints(context);
        PuzzleGamePlayActivity game = play();
        assertEquals("t-easy", board(game).getPuzzle().getId());
        assertEquals("Easy 1", String.valueOf(activity.getSupportActionBar().getTitle()));

        // After the first two moves tube 0 holds four zeros. That one sorted tube gets a
        // celebration view in the foreground layer, but the game is not yet won.
        tapTube(game, 0, 2, 1, 0);
        assertEquals(Arrays.asList(0, 0, 0, 0), balls(game, 0));
        View celebration = ((ViewGroup) game.findViewCached(R.id.boardForgroundView)).getChildAt(0);
        assertNotNull(celebration);
        assertEquals(GameResult.IN_PROCESS, board(game).getGameResult());

        // Returning the 1 to tube 1 wins in three moves, and the extra second lets the win's save
        // and the next puzzle's load run.
        tapTube(game, 2, 1);
        TestApp.run(1000);

        UserPuzzleData result = PuzzleDao.INSTANCE.getUserPuzzleData("t-easy");
        assertEquals(1, result.getWinCount());
        assertEquals(3, result.getBestMoveRecord());
        // The win unlocks pz-01, which the same game fragment then loads under the title Easy 2.
        assertTrue(PuzzleDao.INSTANCE.getPuzzleById("pz-01").isPuzzleUnlocked());
        assertEquals(undoBefore + 1, GameSyncManager.INSTANCE.getUndoPoints(context));
        assertEquals("pz-01", board(game).getPuzzle().getId());
        assertEquals(GameResult.IN_PROCESS, board(game).getGameResult());
        assertEquals("Easy 2", String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void aRefusedMoveSelectsTheTappedTubeAndASecondTapPutsTheBallBack() {
        PuzzleGamePlayActivity game = play();

        // The point (1, 1) lies outside every tube, and tapping the empty tube 2 with nothing
        // selected selects nothing either.
        tap(game, 1, 1);
        assertEquals(-1, game.getBoard().getSelectedTubeIndex());
        tapTube(game, 2);
        assertEquals(-1, game.getBoard().getSelectedTubeIndex());

        // Tube 0's top ball cannot go onto tube 1, which already holds four balls. The selection
        // passes to tube 1 and neither tube changes.
        tapTube(game, 0, 1);
        assertEquals(1, game.getBoard().getSelectedTubeIndex());
        assertEquals(Arrays.asList(0, 0, 0, 1), balls(game, 0));
        assertEquals(Arrays.asList(1, 1, 1, 0), balls(game, 1));

        // Tapping the selected tube again clears the selection, and because no move was made there
        // is no last move.
        tapTube(game, 1);
        assertEquals(-1, game.getBoard().getSelectedTubeIndex());
        assertNull(game.getBoard().getLastMove());
    }

    @Test
    public void aTapWhileABallIsMovingIsIgnored() {
        PuzzleGamePlayActivity game = play();
        tapTube(game, 0);
        PuzzleBoard board = board(game);
        Point target = board.getTube(2).getStartPoint();
        Point other = board.getTube(3).getStartPoint();
        // This tap on tube 2 is sent without running the looper, so its move is still animating
        // when the tap on tube 3 arrives. Only the first move lands.
        game.findViewCached(R.id.boardView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (float) (target.x + board.tubeWidth / 2), (float) (target.y + board.tubeHeight / 2), 0));
        tap(game, (float) (other.x + board.tubeWidth / 2), (float) (other.y + board.tubeHeight / 2));

        assertEquals(Arrays.asList(1), balls(game, 2));
        assertTrue(balls(game, 3).isEmpty());
    }

    @Test
    public void undoTakesBackTheLastMoveAndSpendsOnePointOnlyWhenThereIsOne() {
        setPoints(3, 0);
        PuzzleGamePlayActivity game = play();
        clickIcon(game, R.id.ivUndo_move);
        assertEquals(3, GameSyncManager.INSTANCE.getUndoPoints(context));

        tapTube(game, 0, 2);
        // Undo after one move puts the 1 back on tube 0, costs one point and returns the move
        // count to zero.
        clickIcon(game, R.id.ivUndo_move);

        assertEquals(Arrays.asList(0, 0, 0, 1), balls(game, 0));
        assertTrue(balls(game, 2).isEmpty());
        assertEquals(2, GameSyncManager.INSTANCE.getUndoPoints(context));
        assertEquals(0, board(game).getMoveCount());
    }

    @Test
    public void undoWithNoPointsPlaysAVideoThatPaysThenUndoes() {
        setPoints(0, 0);
        PuzzleGamePlayActivity game = play();
        tapTube(game, 0, 2);

        // With no undo points, undo runs a rewarded video first. The expected 5 - 1 is the five
        // points the video pays minus the one the undo spends.
        clickIcon(game, R.id.ivUndo_move);

        assertEquals(Arrays.asList(0, 0, 0, 1), balls(game, 0));
        assertEquals(5 - 1, GameSyncManager.INSTANCE.getUndoPoints(context));
        // The closed loader's dots stop posting themselves.
        Dialog loader = ShadowDialog.getLatestDialog();
        // The DotsProgressBar is found as the second child beside the loader's message text.
        DotsProgressBar dots = (DotsProgressBar) ((ViewGroup) loader.findViewById(R.id.tv_message).getParent()).getChildAt(1);
        assertFalse(loader.isShowing());
        assertFalse(dots.handler.hasCallbacks(dots.animationTask));
    }

    @Test
    public void addingATubeSpendsAHintPointAndRebuildsTheBoard() {
        setPoints(0, 2);
        PuzzleGamePlayActivity game = play();

        // One hint point buys a fifth tube. The rebuilt board view holds 5 + 8 children, one per
        // tube plus one per ball of this eight-ball puzzle, and the add icon is hidden.
        clickIcon(game, R.id.ivTubeAdd);

        assertEquals(5, board(game).getTubes().size());
        assertEquals(5 + 8, ((ViewGroup) game.findViewCached(R.id.boardView)).getChildCount());
        assertEquals(1, PreferenceStore.INSTANCE.getInt(context, PreferenceStore.PREF_HINT_POINTS, 0));
        assertEquals(View.GONE, game.findViewCached(R.id.ivTubeAdd).getVisibility());
    }

    @Test
    public void addingATubeWithNoPointsSpendsTheHintPointTheVideoPays() {
        setPoints(0, 0);
        PuzzleGamePlayActivity game = play();

        // With no hint points, the video pays first and adding the tube spends what it paid, which
        // leaves zero.
        clickIcon(game, R.id.ivTubeAdd);

        assertEquals(5, board(game).getTubes().size());
        assertEquals(0, PreferenceStore.INSTANCE.getInt(context, PreferenceStore.PREF_HINT_POINTS, 0));
    }

    @Test
    public void restartAfterConfirmStartsThePuzzleOver() {
        PuzzleGamePlayActivity game = play();
        tapTube(game, 0, 2);

        // Restart asks for confirmation first. The positive button restarts the same puzzle from
        // its stored layout, with no last move.
        clickIcon(game, R.id.ivRestart);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(1000);

        assertEquals("t-easy", board(game).getPuzzle().getId());
        assertEquals(Arrays.asList(0, 0, 0, 1), balls(game, 0));
        assertTrue(balls(game, 2).isEmpty());
        assertNull(game.getBoard().getLastMove());
    }

    @Test
    public void leavingSavesTheGameAndPlayResumesItExactly() {
        // Masked balls (+50) are uncovered as they reach the top.
        store("t-easy", DifficultyLevel.EASY, 1, new int[][]{{51, 51, 51, 0}, {50, 50, 50, 1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}});
        setPoints(3, 0);
        PuzzleGamePlayActivity game = play();
        tapTube(game, 0, 2);
        // Moving the top 0 off tube 0 uncovers the 51 beneath it, which now reads 1.
        assertEquals(Arrays.asList(51, 51, 1), balls(game, 0));

        // Back from the game shows the home buttons and saves a paused game for t-easy.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.run(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlis).getVisibility());
        PausedGame paused = PreferenceStore.INSTANCE.getPausedGame(context);
        assertEquals("t-easy", paused.getPuzzleId());

        // Play resumes the paused game rather than starting fresh. The uncovered ball, the
        // untouched tube 1 and the moved 0 are as they were, and undoing the saved move leaves the
        // uncovered ball uncovered.
        game = play();
        assertEquals(Arrays.asList(51, 51, 1), balls(game, 0));
        assertEquals(Arrays.asList(50, 50, 50, 1), balls(game, 1));
        assertEquals(Arrays.asList(0), balls(game, 2));
        clickIcon(game, R.id.ivUndo_move);
        assertEquals(Arrays.asList(51, 51, 1, 0), balls(game, 0));
        assertTrue(balls(game, 2).isEmpty());
    }

    @Test
    public void winningTheLastExpertPuzzleReturnsHome() {
        // A creation time of Long.MAX_VALUE / 2 puts t-last after the other Expert puzzles.
        store("t-last", DifficultyLevel.EXPERT, Long.MAX_VALUE / 2, THREE_MOVES);
        PreferenceStore.INSTANCE.putBoolean(context, "PREF_IS_FIRST_GAME_HINT_SHOWN", true);
        activity.goPuzzleGamePlayActivity("t-last");
        TestApp.run(1000);
        PuzzleGamePlayActivity game = game();
        assertEquals("t-last", board(game).getPuzzle().getId());

        // Winning the last puzzle goes back to the home screen, hides the game container and
        // leaves no paused game.
        tapTube(game, WINNING_TAPS);
        TestApp.run(1000);

        assertEquals(1, PuzzleDao.INSTANCE.getUserPuzzleData("t-last").getWinCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlis).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertFalse(PreferenceStore.INSTANCE.hasPausedGame(context));
    }
}
