/*
 * Runs one puzzle screen of a ball-sorting game. Once the board view has a height, loadPuzzle
 * builds or restarts a GameBoard for the chosen puzzle. handleTouch turns taps into select, move
 * and drop calls on that board. Undo and add-tube either spend stored points or, when none are
 * left and ads are not removed, play a rewarded video that adds points first. On a win, points are
 * granted and showWinResult sends an integer route code to onIndexChanged. The handlers share
 * puzzleId, canResumeSavedGame, levelsPlayedInSet and rewardType, and every view lookup depends on
 * contentView being inflated first in onCreateView.
 */
package ru.evdano.sort;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

import ru.evdano.sort.data.AnalyticsTracker;
import ru.evdano.sort.data.AnimationHelper;
import ru.evdano.sort.data.GameSyncManager;
import ru.evdano.sort.data.LifecycleListener;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.PuzzleDao;
import ru.evdano.sort.data.RemoteConfigManager;
import ru.evdano.sort.data.SoundManager;
import ru.evdano.sort.data.UserPurchaseDao;
import ru.evdano.sort.wat.board.GameBoard;
import ru.evdano.sort.wat.model.Callback;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.GameResult;
import ru.evdano.sort.wat.model.Move;
import ru.evdano.sort.wat.model.PausedGame;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.SettingStatus;
import ru.evdano.sort.wat.model.SettingType;
import ru.evdano.sort.wat.model.SoundType;
import ru.evdano.sort.wat.model.Tube;

/**
 * The board is reached through getBoard and replaced through setBoard in loadPuzzle; the touch,
 * undo, reward and win handlers all assume a board has already been set by that point.
 */
public final class PuzzleGamePlayActivity extends DBFragment {
    /**
     * Set from the PUZZLE_ID_EXTRA_KEY argument in onCreateView, then possibly replaced in
     * loadPuzzle by the paused game's id or the first easy puzzle, and by showWinResult with the
     * board's next puzzle id, which can be null.
     */
    private String puzzleId;
    /**
     * The inflated game_play layout that findViewCached searches, so it must be assigned before
     * the first lookup.
     */
    View contentView;
    /**
     * Counts wins since the counter was last reset; showWinResult compares it with the
     * remote-config puzzle count for the selected level to choose between routes.
     */
    private int levelsPlayedInSet;
    /**
     * True while the first-game hint preference is unset; it makes loadPuzzle open the first easy
     * puzzle when not resuming, and it is cleared after any successful load.
     */
    private boolean showHintPending;
    // 2 = undo reward, 1 = hint reward
    public int rewardType = 2;
    /**
     * Cast from getActivity in onCreateView with any failure swallowed, so it may be null;
     * loadPuzzle checks it before calling backToHome.
     */
    MainActivity mainActivity;
    /**
     * Stays true until route 4 runs. While true, loadPuzzle may read the paused game and builds a
     * fresh board through the factory; afterwards it reuses the existing board through
     * startPuzzle.
     */
    private boolean canResumeSavedGame = true;
    /**
     * Holder exposing the same two argument keys as the constants below.
     */
    public static final PuzzleGamePlayActivity.Extras Companion = new PuzzleGamePlayActivity.Extras(null);
    public static final String PUZZLE_ID_EXTRA_KEY = "EXTRA_PUZZLE_ID";
    public static final String RESUME_GAME_EXTRA_KEY = "EXTRA_RESUME_GAME";
    /**
     * Caches views by id so repeated lookups skip findViewById. It is filled lazily from
     * contentView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Acts only when the stored win count for puzzleId is exactly 1, so a second win of the same
     * puzzle, with count 2, grants nothing. Each of the four levels, when the result is WON, logs
     * its own event name and then awards the same points. It runs before showWinResult replaces
     * puzzleId, so it reads the puzzle just played.
     */
    private final void grantWinReward() {
        if (PuzzleDao.INSTANCE.getUserPuzzleData(this.puzzleId).getWinCount() == 1) {
            if (this.getBoard().getDifficultyLevel() == DifficultyLevel.EASY && this.getBoard().getGameResult() == GameResult.WON) {
                AnalyticsTracker.INSTANCE.logCategorizedEvent("EasyWinUndoRewardPointsAdded", "GamePlayScreen", "EasyWinUndoRewardPointsAdded", "EasyWinUndoRewardPointsAdded");
                this.awardWinPoints();
            } else if (this.getBoard().getDifficultyLevel() == DifficultyLevel.MEDIUM && this.getBoard().getGameResult() == GameResult.WON) {
                AnalyticsTracker.INSTANCE.logCategorizedEvent("MediumWinUndoRewardPointsAdded", "GamePlayScreen", "MediumWinUndoRewardPointsAdded", "MediumWinUndoRewardPointsAdded");
                this.awardWinPoints();
            } else if (this.getBoard().getDifficultyLevel() == DifficultyLevel.HARD && this.getBoard().getGameResult() == GameResult.WON) {
                AnalyticsTracker.INSTANCE.logCategorizedEvent("HardWinUndoRewardPointsAdded", "GamePlayScreen", "HardWinUndoRewardPointsAdded", "HardWinUndoRewardPointsAdded");
                this.awardWinPoints();
            } else {
                // Expert is checked last and on its own; a level outside these four, or any result
                // other than WON, logs and awards nothing.
                if (this.getBoard().getDifficultyLevel() == DifficultyLevel.EXPERT) {
                    if (this.getBoard().getGameResult() == GameResult.WON) {
                        AnalyticsTracker.INSTANCE.logCategorizedEvent("ExpertWinUndoRewardPointsAdded", "GamePlayScreen", "ExpertWinUndoRewardPointsAdded", "ExpertWinUndoRewardPointsAdded");
                        this.awardWinPoints();
                    }
                }

            }
        }
    }

    /**
     * The board's selected tube index is -1 while nothing is selected.
     */
    private final boolean handleTouch(MotionEvent event) {
        // While a ball is still being lifted, taps are ignored but still consumed, so a fast
        // second tap cannot start a move mid-animation.
        if (this.getBoard() != null && !this.getBoard().isLifting()) {
            int tubeIndex;
            Tube tube;
            // Only ACTION_UP is handled. The method still returns true for every event,
            // because an onTouch that returns false after ACTION_DOWN stops the later events of
            // that gesture, including the lift.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // First tap: findTubeAt gives the tapped tube or -1. A ball is lifted only from a
                // tube that exists and holds a ball; a miss or an empty tube resets the selection
                // to -1.
                if (this.getBoard().getSelectedTubeIndex() == -1) {
                    tubeIndex = this.getBoard().findTubeAt(event.getX(), event.getY());
                    this.getBoard().setSelectedTubeIndex(tubeIndex);
                    if (this.getBoard().getSelectedTubeIndex() != -1 && this.getBoard().getTube(this.getBoard().getSelectedTubeIndex()).isNotEmpty()) {
                        this.getBoard().selectTube(this.getBoard().getSelectedTubeIndex());
                    } else {
                        this.getBoard().setSelectedTubeIndex(-1);
                    }

                    return true;
                }

                // Second tap: a tap that hits no tube leaves the lifted ball where it is.
                tubeIndex = this.getBoard().findTubeAt(event.getX(), event.getY());
                if (tubeIndex != -1) {
                    int movingTubeIndex;
                    // The ball moves into an empty tube, or onto a tube that has room and whose
                    // top ball has the same id; anything else switches the selection. For example,
                    // with tube 0 lifted showing id 3 and tube 2 showing id 5, the ball drops back
                    // into 0 and tube 2's top ball is lifted.
                    if (tubeIndex != this.getBoard().getSelectedTubeIndex()) {
                        tube = this.getBoard().getTube(tubeIndex);
                        if (tube.isEmpty()) {
                            movingTubeIndex = this.getBoard().getSelectedTubeIndex();
                            // MoveCompleteListener calls checkPuzzleFinished once the move
                            // completes, which is how a win is detected after each move.
                            GameBoard.DefaultImpls.swipeBallWithDefaults(this.getBoard(), movingTubeIndex, tubeIndex, new PuzzleGamePlayActivity.MoveCompleteListener(this), false, 8, null);
                            return true;
                        }

                        if (tube.isNotFull()) {
                            int tubeTopBall = tube.topBall().getId();
                            // Ball ids are compared only when the target has room, so a full tube
                            // with a matching top ball still falls through to switching the
                            // selection.
                            if (tubeTopBall == this.getBoard().getTube(this.getBoard().getSelectedTubeIndex()).topBall().getId()) {
                                movingTubeIndex = this.getBoard().getSelectedTubeIndex();
                                GameBoard.DefaultImpls.swipeBallWithDefaults(this.getBoard(), movingTubeIndex, tubeIndex, new PuzzleGamePlayActivity.MoveCompleteListener(this), false, 8, null);
                                return true;
                            }
                        }

                        movingTubeIndex = this.getBoard().getSelectedTubeIndex();
                        // The old ball is dropped back before the selected index changes, because
                        // dropBall is given the old index while selectTube reads the new one.
                        GameBoard.DefaultImpls.dropBallWithDefaults(this.getBoard(), movingTubeIndex, new PuzzleGamePlayActivity.SelectTubeListener(), 0, 4, null);
                        this.getBoard().setSelectedTubeIndex(tubeIndex);
                        movingTubeIndex = this.getBoard().getSelectedTubeIndex();
                        this.getBoard().selectTube(movingTubeIndex);
                    } else {
                        // Tapping the lifted tube again puts its ball back and clears the
                        // selection.
                        movingTubeIndex = this.getBoard().getSelectedTubeIndex();
                        GameBoard.DefaultImpls.dropBallWithDefaults(this.getBoard(), movingTubeIndex, new PuzzleGamePlayActivity.DeselectListener(), 0, 4, null);
                        this.getBoard().setSelectedTubeIndex(-1);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Logs the tap and then bounces the icon; RestartCallback then shows the reset dialog. If the
     * icon is absent from the layout, only the log happens.
     */
    public static final void onRestartClick(final PuzzleGamePlayActivity activity, final View view) {
        AnalyticsTracker.INSTANCE.logCategorizedEvent("RestartIconClick", "GamePlayScreen", "RestartIconClick", "RestartIconClick");
        View restartView = activity.findViewCached(R.id.ivRestart);
        if (restartView != null) {
            AnimationHelper.INSTANCE.startBounceAnimation(restartView, activity.requireActivity(), new PuzzleGamePlayActivity.RestartCallback(activity));
        }
    }

    /**
     * Bounces the undo icon, then UndoCallback either spends an undo point or starts a reward
     * video.
     */
    public static final void onUndoClick(final PuzzleGamePlayActivity activity, final View view) {
        AnalyticsTracker.INSTANCE.logCategorizedEvent("UndoIconClick", "GamePlayScreen", "UndoIconClick", "UndoIconClick");
        View undoView = activity.findViewCached(R.id.ivUndo_move);
        if (undoView != null) {
            AnimationHelper.INSTANCE.startBounceAnimation(undoView, activity.requireActivity(), new PuzzleGamePlayActivity.UndoCallback(activity));
        }
    }

    /**
     * Unlike the restart and undo handlers, this passes the lookup result straight through without
     * a null check.
     */
    public static final void onTubeAddClick(final PuzzleGamePlayActivity activity, final View view) {
        AnimationHelper.INSTANCE.startBounceAnimation(activity.findViewCached(R.id.ivTubeAdd), activity.requireActivity(), new PuzzleGamePlayActivity.TubeAddCallback(activity));
    }

    public static final void onSoundClick(final PuzzleGamePlayActivity activity, final View view) {
        AnimationHelper.INSTANCE.startBounceAnimation(activity.findViewCached(R.id.ivSound), activity.requireActivity(), new PuzzleGamePlayActivity.SoundToggleCallback(activity));
    }

    /**
     * Only logs the close event.
     */
    public static final void onRestartPopupClose(final PuzzleGamePlayActivity activity, final View view) {
        AnalyticsTracker.INSTANCE.logCategorizedEvent("RestartPopupClose", "GamePlayScreen", "RestartPopupClose", "RestartPopupClose");
    }

    /**
     * With the remove-ads purchase both counters are hidden first, but their text is still
     * refreshed from the synced totals below.
     */
    private final void updateCounters() {
        if (UserPurchaseDao.INSTANCE.hasRemoveAdsPurchase()) {
            this.findViewCached(R.id.tvUndo_count).setVisibility(View.GONE);
            this.findViewCached(R.id.tvHint_count).setVisibility(View.GONE);
        }

        GameSyncManager syncManager = GameSyncManager.INSTANCE;
        ((TextView)this.findViewCached(R.id.tvUndo_count)).setText(String.valueOf(syncManager.getUndoPointsTotal(this.requireActivity())));
        ((TextView)this.findViewCached(R.id.tvHint_count)).setText(String.valueOf(syncManager.getHintPointsTotal(this.requireActivity())));
    }

    /**
     * Cancel only hides the popup, while OK runs leaveGame, which saves the game and takes route
     * 2.
     */
    private final void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.requireActivity());
        alertDialog.setTitle(R.string.exit_game);
        alertDialog.setMessage(R.string.exxet_game);
        alertDialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                DBFragment.hidePopupWithDefaults(false, 1, null);
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                PuzzleGamePlayActivity.this.leaveGame();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Only logs the close event.
     */
    public static final void onBackPressPopupClose(final PuzzleGamePlayActivity activity, final View view) {
        AnalyticsTracker.INSTANCE.logCategorizedEvent("BackPressPopupClose", "GamePlayScreen", "BackPressPopupClose", "BackPressPopupClose");
    }

    /**
     * grantWinReward must run before showWinResult, since showWinResult overwrites puzzleId with
     * the next puzzle's id.
     */
    private final void handlePuzzleWon() {
        this.grantWinReward();
        showWinResult(this);
    }

    /**
     * Hides the congratulation view, moves puzzleId to the next puzzle, logs the win, and then
     * picks a route. With a puzzle count of 3 and the counter starting at 0, wins one to three
     * raise it to 3 via route 4, and the fourth win resets it to 0 and takes route 3.
     */
    public static final void showWinResult(final PuzzleGamePlayActivity activity) {
        activity.findViewCached(R.id.congAnimView).setVisibility(View.GONE);
        activity.puzzleId = activity.getBoard().getNextPuzzleId();
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        DifficultyLevel.Companion companion = DifficultyLevel.Companion;
        analytics.logCategorizedEvent("GamePuzzleWon", "GamePlayScreen", companion.selectedLevel().description(), companion.selectedLevel().description() + "_" + activity.getBoard().getPuzzleNum());
        // The first-result flag makes FirstPuzzleResult fire once: the first of win, restart or
        // leave logs it and sets the flag, and later results skip it.
        if (!analytics.isFlagEnabled(activity.requireActivity(), "FIRSTTIME_SINGLEPLAYER_RESULT")) {
            analytics.logCategorizedEvent("FirstPuzzleResult", "GamePlayScreen", companion.selectedLevel().description() + "_" + activity.getBoard().getPuzzleNum(), "GamePuzzleWon");
            analytics.setFlag(activity.requireActivity(), "FIRSTTIME_SINGLEPLAYER_RESULT", true);
        }

        // Routes 1 and 2 are used only when the board reports no next puzzle id and its level has no
        // next level. The counter is neither incremented on route 1 nor reset on route 1.
        if (activity.getBoard().getDifficultyLevel().nextLevel() == null && activity.puzzleId == null) {
            // Route 2 resets the counter before leaving, as route 3 does below.
            if (activity.levelsPlayedInSet == RemoteConfigManager.INSTANCE.getPuzzleCountForAd(companion.selectedLevel())) {
                activity.levelsPlayedInSet = 0;
                activity.onIndexChanged(2);
            } else {
                activity.onIndexChanged(1);
            }
        } else if (activity.levelsPlayedInSet == RemoteConfigManager.INSTANCE.getPuzzleCountForAd(companion.selectedLevel())) {
            activity.levelsPlayedInSet = 0;
            activity.onIndexChanged(3);
        } else {
            // Route 4 loads the next puzzle on the same board, and the counter grows by one per
            // such win.
            activity.levelsPlayedInSet = activity.levelsPlayedInSet + 1;
            activity.onIndexChanged(4);
        }
    }

    /**
     * Inflates the loader into popupView without attaching first and then adds it, so each call
     * adds one more copy; isRewardLoaderShowing later detects it through its progressReward child.
     */
    private final void showRewardLoader() {
        LayoutInflater inflater = this.getLayoutInflater();
        ((FrameLayout)this.findViewCached(R.id.popupView)).addView(inflater.inflate(R.layout.reward_loader_view, (FrameLayout)this.findViewCached(R.id.popupView), false));
        this.findViewCached(R.id.popupView).setVisibility(View.VISIBLE);
    }

    /**
     * Every level's first win adds the easy-win undo amount from remote config, narrowed to int.
     */
    private final void awardWinPoints() {
        GameSyncManager.INSTANCE.addUndoPoints(this.requireActivity(), (int) RemoteConfigManager.INSTANCE.getEasyWinUndoRewardPoints());
    }

    /**
     * Shows the toast only while an activity is attached; a failed cast or call is sent to
     * Crashlytics instead of being thrown.
     */
    private void showErr() {
        try {
            if (this.getActivity() != null) {
                ((MainActivity)this.getActivity()).showToastError("Error Load Game!");
                return;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Clears any selection before addTube, so no lifted ball is left pointing at a changed tube.
     * It then hides the add-tube controls and spends one hint point.
     */
    public final void finishRewardedAction() {
        if (this.getBoard().getSelectedTubeIndex() != -1) {
            this.getBoard().setSelectedTubeIndex(-1);
        }

        this.getBoard().addTube();
        this.findViewCached(R.id.ivTubeAdd).setVisibility(View.GONE);
        this.findViewCached(R.id.tvAddTube).setVisibility(View.GONE);
        this.findViewCached(R.id.tvHint_count).setVisibility(View.GONE);
        // One hint point is spent per added tube. updateCounters refreshes the text, but nothing
        // here makes the hidden controls visible again; loadPuzzle does that for a board that can
        // still add a tube.
        GameSyncManager.INSTANCE.useHintPoint(this.requireActivity());
        this.updateCounters();
    }

    /**
     * Adds the reward points and then performs the action that triggered the video, which spends
     * one of them. If the undo reward is 3 and a last move exists, the total goes from 0 to 3 and
     * then to 2.
     */
    public final void grantRewardPoints() {
        if (this.rewardType == 2) {
            AnalyticsTracker.INSTANCE.logCategorizedEvent("UndoRewardPointsAdded", "GamePlayScreen", "UndoRewardPointsAdded", "UndoRewardPointsAdded");
            GameSyncManager.INSTANCE.addUndoPoints(this.requireActivity(), (int) RemoteConfigManager.INSTANCE.getGamePlayVideoUndoRewardPoints());
            this.applyUndo();
        } else {
            AnalyticsTracker.INSTANCE.logCategorizedEvent("HintRewardPointsAdded", "GamePlayScreen", "HintRewardPointsAdded", "HintRewardPointsAdded");
            GameSyncManager.INSTANCE.addHintPoints(this.requireActivity(), (int) RemoteConfigManager.INSTANCE.getGamePlayVideoHintRewardPoints());
            this.finishRewardedAction();
        }

        this.updateCounters();
    }

    /**
     * OK restarts through resetPuzzle, while cancel only hides the popup.
     */
    public void showResetDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.requireActivity());
        alertDialog.setTitle(R.string.reset);
        alertDialog.setMessage(R.string.reset_game);
        alertDialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                DBFragment.hidePopupWithDefaults(false, 1, null);
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                PuzzleGamePlayActivity.this.resetPuzzle();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reloads the game through saveGame with true, logs the restart, and then takes route 3.
     */
    public final void resetPuzzle() {
        DBFragment.hidePopupWithDefaults(false, 1, null);
        this.getBoard().saveGame(this.requireActivity(), true);
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        DifficultyLevel.Companion companion = DifficultyLevel.Companion;
        analytics.logCategorizedEvent("PuzzleRestarted", "GamePlayScreen", companion.selectedLevel().description(), String.valueOf(this.getBoard().getPuzzleNum()));
        if (!analytics.isFlagEnabled(this.requireActivity(), "FIRSTTIME_SINGLEPLAYER_RESULT")) {
            analytics.logCategorizedEvent("FirstPuzzleResult", "GamePlayScreen", companion.selectedLevel().description() + "_" + this.getBoard().getPuzzleNum(), "Restarted");
            analytics.setFlag(this.requireActivity(), "FIRSTTIME_SINGLEPLAYER_RESULT", true);
        }

        // Route 3 switches to index 4 in the same way a win does when the ad count is reached.
        this.onIndexChanged(3);
    }

    /**
     * Saves with the default flags and logs the board's own level, while the first-result event
     * uses the selected level; it then takes route 2.
     */
    public final void leaveGame() {
        DBFragment.hidePopupWithDefaults(false, 1, null);
        GameBoard.DefaultImpls.saveGameWithDefaults(this.getBoard(), this.requireActivity(), false, 2, null);
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        analytics.logCategorizedEvent("GameLeftInMiddle", "GamePlayScreen", this.getBoard().getDifficultyLevel().description(), String.valueOf(this.getBoard().getPuzzleNum()));
        if (!analytics.isFlagEnabled(this.requireActivity(), "FIRSTTIME_SINGLEPLAYER_RESULT")) {
            analytics.logCategorizedEvent("FirstPuzzleResult", "GamePlayScreen", DifficultyLevel.Companion.selectedLevel().description() + "_" + this.getBoard().getPuzzleNum(), "GameLeftInMiddle");
            analytics.setFlag(this.requireActivity(), "FIRSTTIME_SINGLEPLAYER_RESULT", true);
        }

        this.onIndexChanged(2);
    }

    /**
     * Callers set rewardType first, because grantRewardPoints reads it when the video callback
     * arrives.
     */
    public final void startRewardVideo() {
        AnalyticsTracker.INSTANCE.logCategorizedEvent("RewardVideoStart", "GamePlayScreen", "RewardVideoStart", "RewardVideoStart");
        this.showRewardAd();
    }

    /**
     * Undo runs only when the game is not finished, a move has been made, no ball is being lifted
     * and no drop is running. A point is spent only when a last move exists.
     */
    public final void applyUndo() {
        if (!this.getBoard().getGameResult().isGameFinished() && this.getBoard().hasMoves()) {
            if (!this.getBoard().isLifting() && !this.getBoard().isDropping()) {
                Move move = this.getBoard().getLastMove();
                if (move != null) {
                    // If a ball from some other tube is lifted, it is dropped back before the undo
                    // and the undo runs with a silent listener. Otherwise the selection is simply
                    // cleared without a drop.
                    if (this.getBoard().getSelectedTubeIndex() != -1 && move.getToTube() != this.getBoard().getSelectedTubeIndex()) {
                        GameBoard.DefaultImpls.dropBallWithDefaults(this.getBoard(), this.getBoard().getSelectedTubeIndex(), new NoOpBoardListener(), 0, 4, null);
                        this.getBoard().undoMove(move, new SilentBoardListener());
                        GameSyncManager.INSTANCE.useUndoPoint(this.requireActivity());
                        this.updateCounters();
                    } else {
                        this.getBoard().setSelectedTubeIndex(-1);
                        this.getBoard().undoMove(move, new PuzzleGamePlayActivity.EmptyMoveListener());
                        GameSyncManager.INSTANCE.useUndoPoint(this.requireActivity());
                        this.updateCounters();
                    }
                }

            }
        }
    }

    /**
     * Reacts to any finished result, not only a win; grantWinReward checks for WON itself. The 500
     * ms delay runs through a Handler bound to the calling thread's looper.
     */
    public void checkPuzzleFinished() {
        if (this.getBoard().getGameResult().isGameFinished()) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PuzzleGamePlayActivity.this.handlePuzzleWon();
                }
            }, 500L);
        }

    }

    /**
     * Returns null for ids that are not in the layout, and misses are not cached, so they are
     * looked up again each time. contentView must be inflated before the first call.
     */
    public View findViewCached(int id) {
        View view;
        if ((view = this.viewCache.get(id)) == null) {
            view = this.contentView.findViewById(id);
            if (view == null) {
                return null;
            }

            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Loads only after the board view has a height, presumably because createBoard needs the
     * laid-out size; until then it reposts itself every 50 ms.
     */
    public void loadPuzzle() {
        View boardView = this.findViewCached(R.id.boardView);
        Objects.requireNonNull(boardView);
        if (boardView.getHeight() > 0) {
            boolean resumeGame = false;
            if (this.getArguments() != null) {
                resumeGame = this.getArguments().getBoolean(RESUME_GAME_EXTRA_KEY, false);
            }

            PausedGame savedGame = null;
            // The resume path prefers the paused game's puzzle id and falls back to a fixed id
            // when that is empty. The first-game path instead opens the first easy puzzle, and
            // otherwise the argument or next-puzzle id is kept.
            if (this.canResumeSavedGame && resumeGame) {
                savedGame = PreferenceStore.INSTANCE.getPausedGame(this.requireActivity());
                if (savedGame != null) {
                    this.puzzleId = savedGame.getPuzzleId();
                }

                if (TextUtils.isEmpty(this.puzzleId)) {
                    this.puzzleId = "-MkGa1HP9xUT-Aklfdc9";
                }
            } else if (this.canResumeSavedGame && this.showHintPending) {
                this.puzzleId = PuzzleDao.INSTANCE.getFirstEasyPuzzleId();
            }

            String eventName;
            // With no id, it logs whether a paused game was found, clears the stored paused game
            // when resuming so the same failure is not repeated, shows the error and returns home.
            if (this.puzzleId == null) {
                if (savedGame == null) {
                    eventName = "pausedGameNull";
                    AnalyticsTracker.INSTANCE.logCategorizedEvent("pausedGameNull", "pausedGameNull_" + resumeGame, "pausedGameNull_" + resumeGame, "pausedGameNull_" + resumeGame);
                } else {
                    eventName = "pausedGameNotNull";
                    AnalyticsTracker.INSTANCE.logCategorizedEvent("pausedGameNotNull", "pausedGameNotNull_true", "pausedGameNotNull_true", "pausedGameNotNull_true");
                }

                AnalyticsTracker.INSTANCE.logCategorizedEvent("GamePlayPuzzleIdNull", "GamePlayPuzzleIdNull_" + resumeGame, "GamePlayPuzzleIdNull_" + resumeGame, eventName + "_" + resumeGame);
                if (resumeGame) {
                    PreferenceStore.INSTANCE.savePausedGame(this.requireActivity(), null);
                }

                this.showErr();

                try {
                    if (this.mainActivity != null) {
                        this.mainActivity.backToHome();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else {
                Puzzle puzzle = PuzzleDao.INSTANCE.getPuzzleById(this.puzzleId);
                DifficultyLevel.Companion companion;
                // An id with no matching puzzle only shows the error and leaves the screen as it
                // is.
                if (puzzle == null) {
                    this.showErr();
                } else {
                    companion = DifficultyLevel.Companion;
                    // The display level is taken from the puzzle before the board is built, so the
                    // board and the title see the new level.
                    companion.setDisplayLevel(companion.valueOf(puzzle.getDifficultyLevelId()));
                    GameBoard board;
                    // Only the first load builds a board, passing savedGame, which is null unless
                    // resuming found one; later loads restart the existing board with the new
                    // puzzle.
                    if (this.canResumeSavedGame) {
                        GameBoard.GameBoardFactory boardFactory = GameBoard.factory;
                        ConstraintLayout gameLayout = (ConstraintLayout)this.findViewCached(R.id.game_layout);
                        board = boardFactory.createBoard(this.requireActivity(), gameLayout, puzzle, savedGame);
                        this.setBoard(board);
                    } else {
                        this.getBoard().startPuzzle(puzzle);
                    }

                    // Any successful load marks the first-game hint as shown, so the
                    // first-easy-puzzle path runs at most once.
                    this.showHintPending = false;
                    PreferenceStore.INSTANCE.putBoolean(this.requireActivity(), "PREF_IS_FIRST_GAME_HINT_SHOWN", true);
                    board = this.getBoard();
                    // The title is the level name, a space, and the puzzle number. For puzzle 7 it
                    // ends in " 7".
                    String title = board.getDifficultyLevel().levelName() + ' ' + board.getPuzzleNum();

                    // The title is best effort; a failed cast or call is ignored.
                    try {
                        if (this.getActivity() != null) {
                            ((MainActivity)this.getActivity()).setActionBarTitle(title);
                        }
                    } catch (Exception ignored) {
                    }

                    this.updateCounters();
                    // When the board reports canAddTube() false, the add-tube controls and the hint
                    // counter are hidden.
                    if (!this.getBoard().canAddTube()) {
                        this.findViewCached(R.id.ivTubeAdd).setVisibility(View.GONE);
                        this.findViewCached(R.id.tvAddTube).setVisibility(View.GONE);
                        this.findViewCached(R.id.tvHint_count).setVisibility(View.GONE);
                        this.findViewCached(R.id.ivHint_diamond).setVisibility(View.GONE);
                    } else {
                        // The visible branch leaves the hint diamond alone, so it stays hidden as
                        // onCreateView set it.
                        this.findViewCached(R.id.ivTubeAdd).setVisibility(View.VISIBLE);
                        this.findViewCached(R.id.tvAddTube).setVisibility(View.VISIBLE);
                        this.findViewCached(R.id.tvHint_count).setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Board not laid out yet, retry shortly
            View delayedView = this.findViewCached(R.id.boardView);
            Runnable retry = new Runnable() {
                @Override
                public final void run() {
                    PuzzleGamePlayActivity.this.loadPuzzle();
                }
            };
            delayedView.postDelayed(retry, 50L);
        }
    }

    /**
     * Route codes: 1 clears the selection and goes home, 2 switches to index 1, 3 to index 4, 4
     * loads the next puzzle on the same board, and 5 saves on teardown. Other values do nothing.
     */
    @Override
    public void onIndexChanged(int index) {
        if (index == 1) {
            this.clearSelection();
            this.mainActivity.backToHome();
        } else if (index == 2) {
            this.setIndex(1);
        } else if (index == 3) {
            this.setIndex(4);
        } else if (index == 4) {
            // Once cleared, this instance never reads the paused game again and reuses its board
            // in loadPuzzle.
            this.canResumeSavedGame = false;
            this.loadPuzzle();
        } else if (index == 5) {
            // Route 5 comes from onDestroyView. A finished game is saved and then takes route 2,
            // while an unfinished one goes through leaveGame; errors are recorded instead of
            // thrown.
            try {
                GameBoard board = this.getBoard();
                if (board.getGameResult().isGameFinished()) {
                    GameBoard.DefaultImpls.saveGameWithDefaults(board, this.requireContext(), false, 2, null);
                    this.onIndexChanged(2);
                } else {
                    this.leaveGame();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            this.mainActivity = (MainActivity)this.getActivity();
        } catch (Exception ignored) {
        }

        // contentView must be assigned before the findViewCached calls below, since they search
        // it.
        this.contentView = inflater.inflate(R.layout.game_play, container, false);
        AnalyticsTracker.INSTANCE.logItemSelected("GamePlayScreen");
        PuzzleGamePlayActivity activity = this;
        // Each listener forwards to a static helper along with this instance.
        this.findViewCached(R.id.ivRestart).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PuzzleGamePlayActivity.onRestartClick(activity, it);
            }
        });
        this.findViewCached(R.id.ivUndo_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PuzzleGamePlayActivity.onUndoClick(activity, it);
            }
        });
        this.findViewCached(R.id.ivTubeAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PuzzleGamePlayActivity.onTubeAddClick(activity, it);
            }
        });
        this.findViewCached(R.id.ivSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PuzzleGamePlayActivity.onSoundClick(activity, it);
            }
        });
        this.findViewCached(R.id.boardView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent it) {
                return PuzzleGamePlayActivity.onBoardTouch(activity, view, it);
            }
        });
        // The argument id is read here, but loadPuzzle may replace it when resuming or on the
        // first game.
        if (this.getArguments() != null) {
            this.puzzleId = this.getArguments().getString(PUZZLE_ID_EXTRA_KEY);
        }

        this.findViewCached(R.id.ivSound).setVisibility(View.GONE);
        this.findViewCached(R.id.ivUndo_diamond).setVisibility(View.GONE);
        this.findViewCached(R.id.ivHint_diamond).setVisibility(View.GONE);
        // True while the first-game hint has never been marked as shown.
        this.showHintPending = !PreferenceStore.INSTANCE.getBoolean(this.requireActivity(), "PREF_IS_FIRST_GAME_HINT_SHOWN");
        this.findViewCached(R.id.tvPuzzleName).setVisibility(View.GONE);
        this.findViewCached(R.id.tvdifficultyLevel).setVisibility(View.GONE);
        this.setupActionBar();
        this.prepareAdLoader();
        this.setupPuzzleGrid();
        // The empty listener makes popupView clickable, so taps on the popup are consumed and do
        // not reach the board beneath.
        this.findViewCached(R.id.popupView).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
            }
        });
        // The first load waits 100 ms, and loadPuzzle keeps retrying every 50 ms until the board
        // view has been laid out.
        this.findViewCached(R.id.boardView).postDelayed(new Runnable() {
            @Override
            public final void run() {
                PuzzleGamePlayActivity.this.loadPuzzle();
            }
        }, 100L);
        return this.contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // Route 5 saves the game while the cached views are still in place; the cache is
            // cleared only after that, so a recreated view does not get stale views.
            this.onIndexChanged(5);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        this.viewCache.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameSyncManager syncManager = GameSyncManager.INSTANCE;
        if (syncManager.getUndoPointsTotal(this.requireActivity()) != 0) {
            syncManager.getHintPointsTotal(this.requireActivity());
        }

    }

    /**
     * Static bridge into the private win handler.
     */
    public static final void onPuzzleFinished(PuzzleGamePlayActivity activity) {
        activity.handlePuzzleWon();
    }

    public static final void reloadPuzzle(PuzzleGamePlayActivity activity) {
        activity.loadPuzzle();
    }

    /**
     * Static bridge used by the board's touch listener; it consumes every event.
     */
    public static final boolean onBoardTouch(PuzzleGamePlayActivity activity, View view, MotionEvent event) {
        return activity.handleTouch(event);
    }

    /**
     * The lambda passed to showAd hides the popup, logs, and grants the reward chosen by
     * rewardType.
     */
    private final void showRewardAd() {
        AdLoading.getInstance().showAd(this.requireActivity(), () -> {
            DBFragment.hidePopup(false);
            AnalyticsTracker.INSTANCE.logCategorizedEvent("RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch");
            this.grantRewardPoints();
        });
    }

    /**
     * Called from onCreateView, so an ad can be loaded before the first reward request.
     */
    private void prepareAdLoader() {
        AdLoading.getInstance().loadAd(this.requireActivity());
    }

    private final void setupPuzzleGrid() {
    }

    private final void setupActionBar() {
    }

    @Override
    public void findView() {
    }

    /**
     * Tells the reward loader apart from other popup contents by checking for its progressReward
     * child.
     */
    public final boolean isRewardLoaderShowing() {
        return this.findViewCached(R.id.popupView).getVisibility() == View.VISIBLE
                && this.findViewCached(R.id.popupView).findViewById(R.id.progressReward) != null;
    }

    /**
     * No-op completion used by applyUndo when no lifted ball needs dropping first.
     */
    public static final class EmptyMoveListener implements GameBoard.CompletionListener {
        @Override
        public void onComplete() {
        }
    }

    /**
     * Pause, start and stop hide the popup, and finish grants the reward through
     * grantRewardPoints.
     */
    public static final class RewardVideoCallback implements LifecycleListener {
        final PuzzleGamePlayActivity activity;

        public RewardVideoCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onPause() {
            DBFragment.hidePopup(false);
            AnalyticsTracker.INSTANCE.logCategorizedEvent("RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch");
        }

        @Override
        public void onStart() {
            DBFragment.hidePopup(false);
        }

        @Override
        public void onStop() {
            DBFragment.hidePopup(false);
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onFinish() {
            this.activity.grantRewardPoints();
        }
    }

    /**
     * Only hides the popup.
     */
    public static final class ExitConfirmCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public ExitConfirmCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            DBFragment.hidePopupWithDefaults(false, 1, null);
        }
    }

    /**
     * Only hides the popup.
     */
    public static final class ResetConfirmCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public ResetConfirmCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            DBFragment.hidePopupWithDefaults(false, 1, null);
        }
    }

    public static final class EmptyCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public EmptyCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
        }
    }

    /**
     * Flips the stored sound setting and swaps the icon to match. The tick plays only when sound
     * is turned on, after the setting has been saved as ON.
     */
    public static final class SoundToggleCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public SoundToggleCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        @SuppressLint({"UseCompatLoadingForDrawables"})
        public void call(Object... args) {
            GameSyncManager syncManager = GameSyncManager.INSTANCE;
            SettingType type = SettingType.SOUND;
            if (syncManager.getSettingStatus(this.activity.requireActivity(), type) == SettingStatus.OFF) {
                syncManager.setSettingStatus(this.activity.requireActivity(), type, SettingStatus.ON);
                ((ImageView)this.activity.findViewCached(R.id.ivSound)).setImageDrawable(this.activity.requireActivity().getResources().getDrawable(R.drawable.sound_on));
                SoundManager.INSTANCE.playIfEnabled(this.activity.requireActivity(), SoundType.TICK);
            } else {
                syncManager.setSettingStatus(this.activity.requireActivity(), type, SettingStatus.OFF);
                ((ImageView)this.activity.findViewCached(R.id.ivSound)).setImageDrawable(this.activity.requireActivity().getResources().getDrawable(R.drawable.sound_off));
            }

        }
    }

    public static final class TubeAddCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public TubeAddCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            // Without the remove-ads purchase and with no hint points, a video is played first.
            // For example, a total of 0 starts the video, while a total of 2 adds the tube and
            // leaves 1. Remove-ads buyers add a tube directly even at 0 points.
            if (!UserPurchaseDao.INSTANCE.hasRemoveAdsPurchase() && GameSyncManager.INSTANCE.getHintPointsTotal(this.activity.requireActivity()) <= 0) {
                this.activity.rewardType = 1;
                this.activity.startRewardVideo();
            } else {
                this.activity.finishRewardedAction();
            }

        }
    }

    public static final class UndoCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public UndoCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            // Same rule as for the tube, using undo points and rewardType 2.
            if (!UserPurchaseDao.INSTANCE.hasRemoveAdsPurchase() && GameSyncManager.INSTANCE.getUndoPointsTotal(this.activity.requireActivity()) <= 0) {
                this.activity.rewardType = 2;
                this.activity.startRewardVideo();
            } else {
                GameSyncManager.INSTANCE.getUndoPointsTotal(this.activity.requireActivity());
                this.activity.applyUndo();
            }

        }
    }

    /**
     * Opens the reset confirmation dialog after the bounce animation.
     */
    public static final class RestartCallback implements Callback {
        final PuzzleGamePlayActivity activity;

        public RestartCallback(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void call(Object... args) {
            this.activity.showResetDialog();
        }
    }

    public static final class DeselectListener implements GameBoard.CompletionListener {
        @Override
        public void onComplete() {
        }
    }

    public static final class SelectTubeListener implements GameBoard.CompletionListener {
        @Override
        public void onComplete() {
        }
    }

    /**
     * Calls checkPuzzleFinished after each completed move, which is where a win is detected.
     */
    public static final class MoveCompleteListener implements GameBoard.CompletionListener {
        final PuzzleGamePlayActivity activity;

        public MoveCompleteListener(PuzzleGamePlayActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onComplete() {
            this.activity.checkPuzzleFinished();
        }
    }

    /**
     * Returns the same key strings as PUZZLE_ID_EXTRA_KEY and RESUME_GAME_EXTRA_KEY.
     */
    public static final class Extras {
        private Extras() {
        }

        public Extras(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPuzzleIdKey() {
            return "EXTRA_PUZZLE_ID";
        }

        public final String getResumeGameKey() {
            return "EXTRA_RESUME_GAME";
        }
    }
}
