/*
 * Click handler for one unlocked puzzle row: it keeps the adapter, row position and puzzle it was
 * built with and hands them, plus the clicked view, to PuzzleListAdapter.onPuzzleClicked.
 */
package ru.evdano.sort.data;

import android.view.View;

import ru.evdano.sort.wat.model.Puzzle;

public final class PuzzleClickListener implements View.OnClickListener {
    public final PuzzleListAdapter adapter;
    public final int position;
    public final Puzzle puzzle;

    @Override
    public final void onClick(View view) {
        PuzzleListAdapter.onPuzzleClicked(this.adapter, this.position, this.puzzle, view);
    }

    public PuzzleClickListener(PuzzleListAdapter adapter, int position, Puzzle puzzle) {
        this.adapter = adapter;
        this.position = position;
        this.puzzle = puzzle;
    }
}
