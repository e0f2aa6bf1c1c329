/*
 * GameBoard completion listener whose onComplete does nothing at all.
 */
package ru.evdano.sort;

import ru.evdano.sort.wat.board.GameBoard;

public class SilentBoardListener implements GameBoard.CompletionListener {
    @Override public void onComplete() {}
}
