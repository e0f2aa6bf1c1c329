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

   void loadGame(Context activity, boolean resume);

   GameResult getGameResult();

   int getMoveLimit();

   boolean isSolved();

   Move getLastMove();

   String getPuzzleId();

   void startPuzzle(Puzzle puzzle);

   void setMoveLimit(int moveLimit);

   DifficultyLevel getDifficultyLevel();

   void undoMove();

   boolean isAnimating();

   Tube getTube(int index);

   int findTubeAt(float x, float y);

   int getTubeCount();

   boolean isPaused();

   boolean canRedo();

   boolean canUndo();

   void swipeBall(int fromTube, int toTube, CompletionListener listener, boolean countAsMove);

   void applyMove(Move move, CompletionListener listener);

   void dropBall(int index, CompletionListener listener, int delayMs);

   /**
    * Callback passed to the animated board calls below.
    */
   interface CompletionListener {
      void onComplete();
   }

   // Fills in the default arguments for board calls; bit flags in the mask mark which ones are taken.
   final class DefaultImpls {
      /**
       * Mask bit 4 stands for the third parameter, delayMs, which defaults to 0. A non-null last
       * argument throws.
       */
      public static void dropBallWithDefaults(GameBoard gameBoard, int index, CompletionListener listener, int delayMs, int defaultsMask, Object object) {
         if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: dropBall");
         } else {
            if ((defaultsMask & 4) != 0) {
               delayMs = 0;
            }

            gameBoard.dropBall(index, listener, delayMs);
         }
      }

      /**
       * Mask bit 8 stands for the fourth parameter, countAsMove, which defaults to false. A
       * defaulted swipe is therefore not counted as a move.
       */
      public static void swipeBallWithDefaults(GameBoard gameBoard, int fromTube, int toTube, CompletionListener listener, boolean countAsMove, int defaultsMask, Object object) {
         if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: swipeBall");
         } else {
            if ((defaultsMask & 8) != 0) {
               countAsMove = false;
            }

            gameBoard.swipeBall(fromTube, toTube, listener, countAsMove);
         }
      }

      /**
       * Mask bit 2 stands for resume, which defaults to false. Unlike the other two helpers, a
       * non-null last argument makes this call do nothing instead of throwing.
       */
      public static void loadGameWithDefaults(GameBoard gameBoard, Context activity, boolean resume, int defaultsMask, Object object) {
         if (object == null) {
            if ((defaultsMask & 2) != 0) {
               resume = false;
            }

            gameBoard.loadGame(activity, resume);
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
