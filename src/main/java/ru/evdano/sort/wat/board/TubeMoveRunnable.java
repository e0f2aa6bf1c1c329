/*
 * Captures a board, the source and destination tubes and a completion listener, then on run passes
 * them unchanged to PuzzleBoard.MoveFinishListener.finishMove. The fields are final, so one
 * instance always finishes the same move.
 */
package ru.evdano.sort.wat.board;

import ru.evdano.sort.wat.model.Tube;

public final class TubeMoveRunnable implements Runnable {
    public final PuzzleBoard board;
    public final Tube fromTube;
    public final Tube toTube;
    public final GameBoard.CompletionListener listener;

    @Override
    public final void run() {
        PuzzleBoard.MoveFinishListener.finishMove(this.board, this.fromTube, this.toTube, this.listener);
    }

    public TubeMoveRunnable(PuzzleBoard board, Tube fromTube, Tube toTube, GameBoard.CompletionListener listener) {
        this.board = board;
        this.fromTube = fromTube;
        this.toTube = toTube;
        this.listener = listener;
    }
}
