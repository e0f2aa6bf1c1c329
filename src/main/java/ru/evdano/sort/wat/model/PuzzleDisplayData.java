/*
 * Immutable values for showing where a puzzle sits in a sequence: its number, the total count and
 * the ids of the puzzles before and after it. All four are set once in the constructor and only
 * read afterwards.
 */
package ru.evdano.sort.wat.model;

public final class PuzzleDisplayData {
    private final int puzzleNum;
    private final String nextPuzzleId;
    private final String previousPuzzleId;
    private final int totalPuzzles;

    public PuzzleDisplayData(int puzzleNum, String nextPuzzleId, String previousPuzzleId, int totalPuzzles) {
        this.puzzleNum = puzzleNum;
        this.nextPuzzleId = nextPuzzleId;
        this.previousPuzzleId = previousPuzzleId;
        this.totalPuzzles = totalPuzzles;
    }

    public String getNextPuzzleId() {
        return nextPuzzleId;
    }

    public String getPreviousPuzzleId() {
        return previousPuzzleId;
    }

    public int getPuzzleNum() {
        return puzzleNum;
    }

    public int getTotalPuzzles() {
        return totalPuzzles;
    }
}
