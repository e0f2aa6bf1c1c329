/*
 * Holds an unfinished game: the puzzle id, the moves made and the board as nested integer lists.
 * The lists are stored and returned as the same objects rather than copies, so later changes to
 * them show through.
 */
package ru.evdano.sort.wat.model;

import java.util.ArrayList;

public final class PausedGame {

    private final ArrayList<Move> moveHistory;
    private final ArrayList<ArrayList<Integer>> data;

    public PausedGame(String puzzleId, ArrayList<Move> moveHistory, ArrayList<ArrayList<Integer>> data) {
        this.puzzleId = puzzleId;
        this.moveHistory = moveHistory;
        this.data = data;
    }

    public ArrayList<ArrayList<Integer>> getData() {
        return data;
    }

    public ArrayList<Move> getMoveHistory() {
        return moveHistory;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    private final String puzzleId;
}
