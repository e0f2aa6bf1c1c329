/*
 * Wraps a board, an index and a completion listener so that
 * PuzzleBoard.BallDropListener.retryMoveAfterDrop can run later as a Runnable with exactly those
 * captured values.
 */
package ru.evdano.sort.wat.board;

public final class BoardTaskRunnable implements Runnable {
    public final PuzzleBoard board;
    public final int index;
    public final GameBoard.CompletionListener listener;

    @Override
    public final void run() {
        PuzzleBoard.BallDropListener.retryMoveAfterDrop(this.board, this.index, this.listener);
    }

    public BoardTaskRunnable(PuzzleBoard board, int index, GameBoard.CompletionListener listener) {
        this.board = board;
        this.index = index;
        this.listener = listener;
    }
}
