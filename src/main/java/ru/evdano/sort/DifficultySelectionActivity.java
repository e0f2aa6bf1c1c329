/*
 * Fragment that lists the puzzles of one difficulty in a four-column grid under Easy, Medium, Hard
 * and Expert tabs. Clicking a tab other than the current one logs an analytics event and calls
 * setDifficulty, which highlights that tab, records the level as displayed and rebuilds the list.
 * loadPuzzles fetches the active puzzles and their user data from PuzzleDao, makes sure the first
 * puzzle is unlocked, sets a new adapter and smooth-scrolls toward the last puzzle the user has
 * won. Views are looked up through viewCache, which is filled after onCreateView inflates
 * contentView and emptied in onDestroyView.
 */
package ru.evdano.sort;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.evdano.sort.data.AnalyticsTracker;
import ru.evdano.sort.data.PuzzleDao;
import ru.evdano.sort.data.PuzzleListAdapter;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.UserPuzzleData;

public class DifficultySelectionActivity extends DBFragment implements View.OnClickListener {

    /**
     * Starts from the level selectedLevel reports; setDifficulty later also publishes it through
     * setDisplayLevel.
     */
    private DifficultyLevel difficulty = DifficultyLevel.Companion.selectedLevel();
    private PuzzleListAdapter adapter;

    /**
     * SNAP_TO_START brings the target item to the top of the list rather than just into view.
     */
    public static final class PuzzleSmoothScroller extends LinearSmoothScroller {

        public PuzzleSmoothScroller(DifficultySelectionActivity fragment) {
            super(fragment.requireActivity());
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }

    private final void loadPuzzles() {
        // User data is fetched in one batch for all listed ids instead of per puzzle.
        ArrayList<Puzzle> puzzles = PuzzleDao.INSTANCE.getActivePuzzles(difficulty);

        ArrayList<String> idsList = new ArrayList<>();
        for (Puzzle puzzle : puzzles) {
            idsList.add(puzzle.getId());
        }

        final HashMap<String, UserPuzzleData> userPuzzleDataByIds = PuzzleDao.INSTANCE.getUserPuzzleDataByIds(idsList);

        int position = 0;
        int scrollTo = 0;
        for (Puzzle puzzle : puzzles) {

            // Only the first puzzle of each difficulty is force-unlocked, both on the object and
            // persistently through the DAO.
            if (position == 0 && !puzzle.isPuzzleUnlocked()) {
                puzzle.setPuzzleUnlocked(true);
                PuzzleDao.INSTANCE.unlockPuzzle(puzzle.getId());
            }

            UserPuzzleData userData = userPuzzleDataByIds.get(puzzle.getId());

            if (userData != null && userData.getWinCount() > 0) {
                // Later wins overwrite earlier ones, so scrollTo ends at the last won position.
                // With 10 puzzles won at 2 and 5 it is 5; a win on position 9 (the last) gives 10.
                scrollTo = position == puzzles.size() - 1 ? position + 1 : position;
            }
            position++;
        }
        adapter = new PuzzleListAdapter(puzzles, difficulty, userPuzzleDataByIds, requireActivity());
        final RecyclerView view = (RecyclerView) findCachedView(R.id.rvPuzzles);
        view.setAdapter(adapter);

        // A scrollTo of 0 means no scroll, which includes the case where only the first puzzle has
        // been won.
        final boolean scrollRequired = scrollTo > 0;
        if (scrollRequired) {
            final PuzzleSmoothScroller smoothScroller = new PuzzleSmoothScroller(this);
            smoothScroller.setTargetPosition(scrollTo);
            // The grid layout manager is set in onCreateView, so it is normally present here.
            if (view.getLayoutManager() != null) {
                view.getLayoutManager().startSmoothScroll(smoothScroller);

            }
        }

    }


    /**
     * Every branch restyles all four tabs and reloads the list. Easy and Expert use their own
     * normal and selected drawables, while Medium and Hard share the plain one.
     */
    private void setDifficulty(DifficultyLevel pDifficulty) {
        difficulty = pDifficulty;
        DifficultyLevel.Companion.setDisplayLevel(difficulty);

        if (difficulty == DifficultyLevel.EASY) {
            findCachedView(R.id.tvEasy).setBackgroundResource(R.drawable.easy_bg_selected);
            findCachedView(R.id.tvMedium).setBackgroundResource(R.drawable.difficulty_level_bg);
            findCachedView(R.id.tvHard).setBackgroundResource(R.drawable.difficulty_level_bg);
            findCachedView(R.id.tvExpert).setBackgroundResource(R.drawable.expert_bg);
            loadPuzzles();
        } else if (difficulty == DifficultyLevel.MEDIUM) {
            findCachedView(R.id.tvEasy).setBackgroundResource(R.drawable.easy_bg);
            findCachedView(R.id.tvMedium).setBackgroundResource(R.drawable.difficulty_level_bg_selected);
            findCachedView(R.id.tvHard).setBackgroundResource(R.drawable.difficulty_level_bg);
            findCachedView(R.id.tvExpert).setBackgroundResource(R.drawable.expert_bg);
            loadPuzzles();
        } else if (difficulty == DifficultyLevel.HARD) {
            findCachedView(R.id.tvEasy).setBackgroundResource(R.drawable.easy_bg);
            findCachedView(R.id.tvMedium).setBackgroundResource(R.drawable.difficulty_level_bg);
            findCachedView(R.id.tvHard).setBackgroundResource(R.drawable.difficulty_level_bg_selected);
            findCachedView(R.id.tvExpert).setBackgroundResource(R.drawable.expert_bg);
            loadPuzzles();
        } else {
            findCachedView(R.id.tvEasy).setBackgroundResource(R.drawable.easy_bg);
            findCachedView(R.id.tvMedium).setBackgroundResource(R.drawable.difficulty_level_bg);
            findCachedView(R.id.tvHard).setBackgroundResource(R.drawable.difficulty_level_bg);
            findCachedView(R.id.tvExpert).setBackgroundResource(R.drawable.expert_bg_selected);
            loadPuzzles();
        }
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Ids that resolve to null are not cached and are looked up again on each call. The method
     * needs contentView to be inflated first.
     */
    public View findCachedView(int i) {
        // A cache hit returns without touching contentView. Entries stay valid only until
        // onDestroyView empties the map.
        View result = viewCache.get(i);
        if (result == null) {
            View found = contentView.findViewById(i);
            if (found == null) {
                return null;
            }
            viewCache.put(i, found);
            return found;
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        // Clicking the already selected tab does nothing. The default branch serves tvExpert, the
        // only other view given this listener.
        switch (v.getId()) {
            case R.id.tvMedium:
                if (difficulty != DifficultyLevel.MEDIUM) {
                    AnalyticsTracker.INSTANCE.logCategorizedEvent("MediumLevelButtonClick", "DifficultySelectionScreen", "MediumLevelButtonClick", "MediumLevelButtonClick");
                    setDifficulty(DifficultyLevel.MEDIUM);
                }
                break;
            case R.id.tvHard:
                if (difficulty != DifficultyLevel.HARD) {
                    AnalyticsTracker.INSTANCE.logCategorizedEvent("HardLevelButtonClick", "DifficultySelectionScreen", "HardLevelButtonClick", "HardLevelButtonClick");
                    setDifficulty(DifficultyLevel.HARD);
                }
                break;
            case R.id.tvEasy:
                if (difficulty != DifficultyLevel.EASY) {
                    AnalyticsTracker.INSTANCE.logCategorizedEvent("EasyLevelButtonClick", "DifficultySelectionScreen", "EasyLevelButtonClick", "EasyLevelButtonClick");
                    setDifficulty(DifficultyLevel.EASY);
                }
                break;
            default:
                if (difficulty != DifficultyLevel.EXPERT) {
                    AnalyticsTracker.INSTANCE.logCategorizedEvent("ExpertLevelButtonClick", "DifficultySelectionScreen", "ExpertLevelButtonClick", "ExpertLevelButtonClick");
                    setDifficulty(DifficultyLevel.EXPERT);
                }
                break;
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be assigned before the findCachedView calls below, which search inside it.
        contentView = inflater.inflate(R.layout.activity_difficulty_selection, container, false);
        AnalyticsTracker.INSTANCE.logItemSelected("DifficultySelectionScreen");

        ((RecyclerView) findCachedView(R.id.rvPuzzles)).setLayoutManager(new GridLayoutManager(requireActivity(), 4));
        ((RecyclerView) findCachedView(R.id.rvPuzzles)).setHasFixedSize(true);
        findCachedView(R.id.tvEasy).setOnClickListener(this);
        findCachedView(R.id.tvMedium).setOnClickListener(this);
        findCachedView(R.id.tvHard).setOnClickListener(this);
        findCachedView(R.id.tvExpert).setOnClickListener(this);
        return contentView;
    }

    View contentView;

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current difficulty so the highlighted tab and the list reflect the latest
        // unlocks and wins.
        setDifficulty(difficulty);
        loadPuzzles();

    }

    /**
     * Left empty because views are looked up and wired in onCreateView instead.
     */
    @Override
    public void findView() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, cached views from the destroyed hierarchy would be returned after the view
        // is recreated.
        viewCache.clear();

    }

    @Override
    public void onIndexChanged(int i) {

    }
}
