/*
 * Shows one RecyclerView row per puzzle of a difficulty level. onCreateViewHolder inflates
 * puzzle_row into a PuzzleViewHolder, and onBindViewHolder styles that row by the player's win
 * count and the puzzle's lock state and gives unlocked rows a PuzzleClickListener. A click reaches
 * onPuzzleClicked, which logs an analytics event and asks the hosting MainActivity to open the
 * puzzle.
 */
package ru.evdano.sort.data;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import ru.evdano.sort.MainActivity;
import ru.evdano.sort.R;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.UserPuzzleData;

public final class PuzzleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Puzzle> puzzles;
    private final DifficultyLevel difficultyLevel;
    private final FragmentActivity activity;
    /**
     * Per-puzzle user data keyed by puzzle id, read on each bind.
     */
    private final Map<String, UserPuzzleData> userData;

    /**
     * Finds the title, lock icon and clickable layout once per created row, so binding only
     * changes their state; puzzle_row must contain all three ids.
     */
    public static final class PuzzleViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView titleView;
        @NonNull
        private final ImageView lockIcon;
        @NonNull
        private final ConstraintLayout puzzleLayout;

        @NonNull
        public final ConstraintLayout getPuzzleLayout() {
            return this.puzzleLayout;
        }

        @NonNull
        public final ImageView getLockIcon() {
            return this.lockIcon;
        }

        @NonNull
        public final TextView getTitleView() {
            return this.titleView;
        }

        public PuzzleViewHolder(@NonNull View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_title);
            this.lockIcon = view.findViewById(R.id.iv_Lock);
            this.puzzleLayout = view.findViewById(R.id.cv_puzzle);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Puzzle puzzle = this.puzzles.get(position);
        PuzzleViewHolder viewHolder = (PuzzleViewHolder) holder;
        // userData must be non-null; a puzzle without an entry yields null here.
        UserPuzzleData puzzleUserData = this.userData.get(puzzle.getId());
        // Won means an entry with winCount above 0. Both branches set background and text colour,
        // since a recycled row still carries the previous puzzle's style.
        if (puzzleUserData != null && puzzleUserData.getWinCount() > 0) {
            viewHolder.getTitleView().setBackgroundResource(R.drawable.puzzle_bg_win);
            viewHolder.getTitleView().setTextColor(Color.parseColor("#7f4913"));
        } else {
            viewHolder.getTitleView().setBackgroundResource(R.drawable.puzzle_bg);
            viewHolder.getTitleView().setTextColor(Color.parseColor("#6d6d7c"));
        }

        if (!puzzle.isPuzzleUnlocked()) {
            // The title is cleared so that a recycled row shows no number behind the lock.
            viewHolder.getLockIcon().setVisibility(View.VISIBLE);
            viewHolder.getTitleView().setText("");
            // Dropping the listener matters for recycled rows: without it a locked row could still
            // open the puzzle it showed before.
            viewHolder.getPuzzleLayout().setOnClickListener(null);
        } else {
            // Numbers are 1-based, so position 0 shows "1".
            viewHolder.getLockIcon().setVisibility(View.GONE);
            viewHolder.getTitleView().setText(String.valueOf(position + 1));
            // A new listener per bind captures this row's position and puzzle.
            viewHolder.getPuzzleLayout().setOnClickListener(new PuzzleClickListener(this, position, puzzle));
        }
    }

    /**
     * The analytics action is the level's prefix, the 1-based number and a trailing $, so position
     * 4 with prefix "Puzzle " gives "Puzzle 5$". The activity must be a MainActivity or the cast
     * throws ClassCastException.
     */
    public static final void onPuzzleClicked(PuzzleListAdapter adapter, int position, Puzzle puzzle, View view) {
        String itemType = adapter.difficultyLevel.puzzlePrefix();
        String action = itemType + (position + 1) + "$";
        AnalyticsTracker.INSTANCE.logCategorizedEvent("PuzzleClicked", "PuzzleList", "DifficultySelectionScreen", action);
        ((MainActivity) adapter.activity).goPuzzleGamePlayActivity(puzzle.getId());
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params be built.
        View view = inflater.inflate(R.layout.puzzle_row, parent, false);
        return new PuzzleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.puzzles.size();
    }

    public PuzzleListAdapter(@NonNull List<Puzzle> puzzles, @NonNull DifficultyLevel difficultyLevel, Map<String, UserPuzzleData> userData, @NonNull FragmentActivity activity) {
        this.puzzles = puzzles;
        this.difficultyLevel = difficultyLevel;
        this.activity = activity;
        this.userData = userData;
        PuzzleImages.instance.buildImagePath(AnimationHelper.INSTANCE.getDensityQualifier(activity));
    }
}
