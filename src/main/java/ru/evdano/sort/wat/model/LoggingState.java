/*
 * Mutable holder of a puzzle id, a board state as a list of integer lists, the current move and
 * the move history. Every field starts null until set, and the getters hand back the stored lists
 * themselves, so changes made through them show up in this holder.
 */
package ru.evdano.sort.wat.model;

import java.util.ArrayList;

public final class LoggingState {
   private ArrayList<ArrayList<Integer>> currentState;
   private Move currentMove;
   private ArrayList<Move> moveHistory;
   private String puzzleId;

   public final ArrayList<ArrayList<Integer>> getCurrentState() {
      return this.currentState;
   }

   public final void setCurrentState(ArrayList<ArrayList<Integer>> currentState) {
      this.currentState = currentState;
   }

   public final Move getCurrentMove() {
      return this.currentMove;
   }

   public final void setCurrentMove(Move currentMove) {
      this.currentMove = currentMove;
   }

   public final ArrayList<Move> getMoveHistory() {
      return this.moveHistory;
   }

   public final void setMoveHistory(ArrayList<Move> moveHistory) {
      this.moveHistory = moveHistory;
   }

   public final String getPuzzleId() {
      return this.puzzleId;
   }

   public final void setPuzzleId(String puzzleId) {
      this.puzzleId = puzzleId;
   }
}
