/*
 * Holds raw puzzle records as PuzzleTemp entries and turns them into Puzzle objects through
 * buildPuzzles. Each record yields one Puzzle in list order, carrying over id, difficulty level,
 * creation time, best solution, masked flag and board data, and filling the rest with fixed
 * values.
 */
package ru.evdano.sort.wat.model;

import java.util.ArrayList;
import java.util.List;

public final class CachedPuzzleHolder {
   private List<PuzzleTemp> puzzles;

   public final List<Puzzle> buildPuzzles() {
      ArrayList<Puzzle> list = new ArrayList<>();
      List<PuzzleTemp> temps = this.puzzles;
      // A null or empty list gives an empty result list, never null, so callers can iterate
      // without a check.
      if (temps != null && !temps.isEmpty()) {
         for (PuzzleTemp puzzleTemp : this.puzzles) {
            Puzzle result = new Puzzle();
            result.setId(puzzleTemp.getId());
            result.setDifficultyLevelId(puzzleTemp.getDifficultyLevelId());
            result.setCreationTime(puzzleTemp.getCreationTime());
            // PuzzleTemp has no modification time, so the last modification time starts equal to
            // the creation time.
            result.setLastModificationTime(puzzleTemp.getCreationTime());
            // PuzzleTemp carries no status, so every built puzzle is set to ACTIVE.
            result.setStatusId(PuzzleStatus.ACTIVE.getId());
            result.setBestSolution(puzzleTemp.getBestSolution());
            result.setMasked(puzzleTemp.isMasked());
            result.setData(puzzleTemp.getData());
            list.add(result);
         }
      }

      return list;
   }

   public final List<PuzzleTemp> getPuzzles() {
      return this.puzzles;
   }

   public final void setPuzzles(List<PuzzleTemp> puzzles) {
      this.puzzles = puzzles;
   }

   /**
    * One raw puzzle record. data defaults to an empty list of rows, id to null, and the numbers
    * and flag to 0 and false until set.
    */
   public static final class PuzzleTemp {
      private ArrayList<ArrayList<Integer>> data = new ArrayList<>();
      private String id;
      private int difficultyLevelId;
      private long creationTime;
      private int bestSolution;
      private boolean isMasked;

      public final ArrayList<ArrayList<Integer>> getData() {
         return this.data;
      }

      public final void setData(ArrayList<ArrayList<Integer>> data) {
         this.data = data;
      }

      public final String getId() {
         return this.id;
      }

      public final void setId(String id) {
         this.id = id;
      }

      public final int getDifficultyLevelId() {
         return this.difficultyLevelId;
      }

      public final void setDifficultyLevelId(int difficultyLevelId) {
         this.difficultyLevelId = difficultyLevelId;
      }

      public final long getCreationTime() {
         return this.creationTime;
      }

      public final void setCreationTime(long creationTime) {
         this.creationTime = creationTime;
      }

      public final int getBestSolution() {
         return this.bestSolution;
      }

      public final void setBestSolution(int bestSolution) {
         this.bestSolution = bestSolution;
      }

      public final boolean isMasked() {
         return this.isMasked;
      }

      public final void setMasked(boolean isMasked) {
         this.isMasked = isMasked;
      }
   }
}
