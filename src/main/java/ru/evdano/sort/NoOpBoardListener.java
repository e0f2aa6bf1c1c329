/*
 * GameBoard completion listener that ignores the completion event entirely.
 */
package ru.evdano.sort;

import ru.evdano.sort.wat.board.GameBoard;

public class NoOpBoardListener implements GameBoard.CompletionListener {
    @Override public void onComplete() {}
}
