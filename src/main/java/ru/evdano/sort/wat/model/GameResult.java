/*
 * Game outcome states; LEFT and WON report the game as finished, IN_PROCESS and NONE do not.
 */
package ru.evdano.sort.wat.model;

public enum GameResult {
    IN_PROCESS(false),
    LEFT(true),
    NONE(false),
    WON(true);

    private final boolean isGameFinished;

    public final boolean isGameFinished() {
        return this.isGameFinished;
    }

    private GameResult(boolean isGameFinished) {
        this.isGameFinished = isGameFinished;
    }
}
