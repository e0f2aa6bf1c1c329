/*
 * Wraps a board, an index and a completion listener so that PuzzleBoard.moveWhenIdleLater can run
 * later as a Runnable with exactly those captured values.
 */
package ru.evdano.sort.wat.board;

public final class DelayedCallRunnable implements Runnable {
    public final PuzzleBoard board;
    public final int index;
    public final GameBoard.CompletionListener listener;

    @Override
    public final void run() {
        PuzzleBoard.moveWhenIdleLater(this.board, this.index, this.listener);
    }

    public DelayedCallRunnable(PuzzleBoard board, int index, GameBoard.CompletionListener listener) {
        this.board = board;
        this.index = index;
        this.listener = listener;
    }
}
