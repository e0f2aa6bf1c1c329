package ru.evdano.sort.wat.board;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.GameResult;
import ru.evdano.sort.wat.model.Move;
import ru.evdano.sort.wat.model.PausedGame;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.Tube;

public interface GameBoard {
   /**
    * Interface fields are implicitly static final, so every board shares this one factory.
    */
   GameBoardFactory factory = GameBoardFactory.instance;

   void selectTube(int tubeIndex);

   void saveGame(Context context, boolean freshStart);

   GameResult getGameResult();

   int getSelectedTubeIndex();

   boolean hasMoves();

   Move getLastMove();

   String getNextPuzzleId();

   void startPuzzle(Puzzle puzzle);

   void setSelectedTubeIndex(int tubeIndex);

   DifficultyLevel getDifficultyLevel();

   void addTube();

   boolean isSwiping();

   Tube getTube(int index);

   int findTubeAt(float x, float y);

   int getPuzzleNum();

   boolean isLifting();

   boolean isDropping();

   boolean canAddTube();

   void swipeBall(int fromTube, int toTube, CompletionListener listener, boolean isUndo);

   void undoMove(Move move, CompletionListener listener);

   void dropBall(int index, CompletionListener listener, int step);

   /**
    * Callback passed to the animated board calls below.
    */
   interface CompletionListener {
      void onComplete();
   }

   // Fills in the default arguments for board calls; bit flags in the mask mark which ones are taken.
   final class DefaultImpls {
      /**
       * Mask bit 4 stands for the third parameter, step, which defaults to 0. A non-null last
       * argument throws.
       */
      public static void dropBallWithDefaults(GameBoard gameBoard, int index, CompletionListener listener, int step, int defaultsMask, Object object) {
         if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dropBall");
         } else {
            if ((defaultsMask & 4) != 0) {
               step = 0;
            }

            gameBoard.dropBall(index, listener, step);
         }
      }

      /**
       * Mask bit 8 stands for the fourth parameter, isUndo, which defaults to false. A
       * defaulted swipe is therefore counted as a move.
       */
      public static void swipeBallWithDefaults(GameBoard gameBoard, int fromTube, int toTube, CompletionListener listener, boolean isUndo, int defaultsMask, Object object) {
         if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: swipeBall");
         } else {
            if ((defaultsMask & 8) != 0) {
               isUndo = false;
            }

            gameBoard.swipeBall(fromTube, toTube, listener, isUndo);
         }
      }

      /**
       * Mask bit 2 stands for freshStart, which defaults to false. Unlike the other two helpers, a
       * non-null last argument makes this call do nothing instead of throwing.
       */
      public static void saveGameWithDefaults(GameBoard gameBoard, Context context, boolean freshStart, int defaultsMask, Object object) {
         if (object == null) {
            if ((defaultsMask & 2) != 0) {
               freshStart = false;
            }

            gameBoard.saveGame(context, freshStart);
         }
      }
   }

   final class GameBoardFactory {
      public static final GameBoard.GameBoardFactory instance = new GameBoard.GameBoardFactory();

      /**
       * Always returns a new PuzzleBoard, with pausedGame passed through as given.
       */
      public final PuzzleBoard createBoard(Activity activity, ViewGroup rootLayoutView, Puzzle sourcePuzzle, PausedGame pausedGame) {
         return new PuzzleBoard(activity, rootLayoutView, sourcePuzzle, pausedGame);
      }
   }
}
