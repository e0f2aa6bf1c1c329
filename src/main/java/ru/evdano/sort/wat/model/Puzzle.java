/*
 * Mutable record of one puzzle: id, best solution, timestamps, board data, status, difficulty and
 * two flags, with a no-argument constructor and a getter and setter for each value. Status and
 * difficulty are passed in and out as integer ids. The setters turn an id into an enum constant
 * through its Companion, and the getters read the id back.
 */
package ru.evdano.sort.wat.model;

import java.util.ArrayList;

public final class Puzzle {
    private String id;
    private int bestSolution;
    private long creationTime;
    private long lastModificationTime;
    private PuzzleStatus status;
    /**
     * Starts as an empty list rather than null, so getData returns a list until setData is given
     * null.
     */
    private ArrayList<ArrayList<Integer>> data = new ArrayList<>();
    private DifficultyLevel difficultyLevel;
    private boolean isPuzzleUnlocked;
    private boolean isMasked;

    public Puzzle() {
        //default constructor
    }

    public int getBestSolution() {
        return bestSolution;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public ArrayList<ArrayList<Integer>> getData() {
        return data;
    }

    /**
     * Requires setDifficultyLevelId to have been called first, because difficultyLevel starts
     * null.
     */
    public int getDifficultyLevelId() {
        return difficultyLevel.getId();
    }

    public String getId() {
        return id;
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }

    /**
     * Requires an earlier setStatusId with id 1, 2 or 3. Any other id leaves status null, because
     * PuzzleStatus.Companion.valueOf finds no match for it.
     */
    public int getStatusId() {
        return status.getId();
    }

    public boolean isMasked() {
        return isMasked;
    }

    public boolean isPuzzleUnlocked() {
        return isPuzzleUnlocked;
    }

    public void setBestSolution(int bestSolution) {
        this.bestSolution = bestSolution;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setData(ArrayList<ArrayList<Integer>> data) {
        this.data = data;
    }

    public void setDifficultyLevelId(int id) {
        this.difficultyLevel = DifficultyLevel.Companion.valueOf(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModificationTime(long lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public void setMasked(boolean masked) {
        isMasked = masked;
    }

    public void setPuzzleUnlocked(boolean puzzleUnlocked) {
        isPuzzleUnlocked = puzzleUnlocked;
    }

    public void setStatusId(int id) {
        this.status = PuzzleStatus.Companion.valueOf(id);
    }

}
