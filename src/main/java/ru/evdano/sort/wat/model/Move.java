/*
 * Records one move as source tube index, destination tube index and colour count. All three start
 * at -1, so new Move() reads -1 for each until set, while new Move(0, 2, 3) overwrites them with
 * 0, 2 and 3.
 */
package ru.evdano.sort.wat.model;

public final class Move {
    private int fromTube = -1;
    private int toTube = -1;
    private int colorCount = -1;

    public final int getFromTube() {
        return this.fromTube;
    }

    public final int getToTube() {
        return this.toTube;
    }

    public final int getColorCount() {
        return this.colorCount;
    }

    public final void setFromTube(int fromTube) {
        this.fromTube = fromTube;
    }

    public final void setToTube(int toTube) {
        this.toTube = toTube;
    }

    public final void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    public Move(int fromTube, int toTube, int colorCount) {
        this();
        this.fromTube = fromTube;
        this.toTube = toTube;
        this.colorCount = colorCount;
    }

    public Move() {
    }
}
