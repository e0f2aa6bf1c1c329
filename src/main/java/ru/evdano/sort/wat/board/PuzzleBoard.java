/*
 * Builds an Android ball sort board from a list of tubes of ball ids, sizes and places the tube
 * and ball views to fit the board view, and animates moves, undos and bounces. The constructor and
 * startPuzzle share one build path: computeLayout sizes the elements, computeTubeStart places each
 * tube, and the views are inflated and added. A move runs selectTube (lift), then swipeBall (slide
 * over the target), then BallDropListener (updates the Tube models and checks for a win), then
 * moveWhenIdle, then dropBall, whose seven bounce steps are chained by BounceStepListener until
 * the last one clears the drop flags and calls onComplete. The flags animating, locked, dropping
 * and droppingTube are shared by all these steps, and findTubeAt reads them to ignore taps while a
 * step runs. saveGame stores the board as a paused game, and recordResult writes win and loss
 * statistics once per finished puzzle.
 */
package ru.evdano.sort.wat.board;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

import ru.evdano.sort.R;
import ru.evdano.sort.data.PreferenceStore;
import ru.evdano.sort.data.PuzzleDao;
import ru.evdano.sort.data.SoundManager;
import ru.evdano.sort.wat.model.Ball;
import ru.evdano.sort.wat.model.DifficultyLevel;
import ru.evdano.sort.wat.model.GameResult;
import ru.evdano.sort.wat.model.Move;
import ru.evdano.sort.wat.model.PausedGame;
import ru.evdano.sort.wat.model.Puzzle;
import ru.evdano.sort.wat.model.PuzzleDisplayData;
import ru.evdano.sort.wat.model.SoundType;
import ru.evdano.sort.wat.model.Tube;
import ru.evdano.sort.wat.model.UserPuzzleData;

/**
 * Game board for the ball sort puzzle. Manages puzzle state, tube and ball views,
 * animations, layout scaling, sound and paused-game persistence.
 */
public final class PuzzleBoard implements GameBoard {

    /**
     * Supplies the layout inflater, resources and sound context for every view this board creates.
     */
    public final Activity activity;
    /**
     * Parent of all tube and ball views. Its current width and height drive computeLayout and
     * computeTubeStart, so it must already be measured for the sizes to be nonzero.
     */
    public final ViewGroup boardView;
    /**
     * Holds celebration overlays drawn above the tubes. It is kept separate from boardView so a
     * board rebuild does not clear them.
     */
    public final ViewGroup foregroundView;
    /**
     * Puzzle whose data gives the starting tubes, its id and its difficulty. Replaced by
     * startPuzzle.
     */
    public Puzzle puzzle;
    public int puzzleNum;
    /**
     * Tube models in display order. Each tube's id is set to its list position, and
     * MoveFinishListener and BoardRebuildListener rely on id and index being equal.
     */
    public ArrayList<Tube> tubes;
    /**
     * Moves in the order they were made. swipeBall appends on a normal move, undoMove removes the
     * last one, and saveGame stores the list with a paused game.
     */
    public ArrayList<Move> moveHistory;

    /**
     * Index of the tube whose ball is running the drop bounce, or -1 when no drop runs.
     * moveWhenIdle waits while it is set, and findTubeAt ignores taps on that tube.
     */
    public int droppingTube = -1;
    /**
     * Tube chosen by the player, or -1. undoMove stores the move's destination here, and
     * moveWhenIdle resets it when a drop starts.
     */
    public int selectedTubeIndex = -1;
    /**
     * Count of moves shown for the current game. swipeBall raises it when a move starts, and
     * undoMove lowers it.
     */
    public int moveCount;
    /**
     * Padding values read from dimension resources in pixels. computeLayout and computeTubeStart
     * use smallPadding at the left and right board edges and largePadding between columns.
     */
    public final float smallPadding;
    public final float largePadding;
    /**
     * True while a lift animation runs. isLifting reports this flag.
     */
    public boolean animating;
    /**
     * Set by swipeBall and cleared when the next drop starts. isSwiping reports this flag.
     */
    public boolean locked;
    /**
     * True from the start of dropBall until its last bounce step. isDropping reports this flag.
     */
    public boolean dropping;

    // The gameboard is scaled to fill the screen.
    // Given the 'height' and 'width' attributes of the available gameboard area,
    // and the number of tubes to display, we calculate the best (sized) tube, ball,
    // and board element, all based on fixed ratios.

    // Calculated tube size
    public double tubeWidth;
    /**
     * Derived from tubeWidth at a fixed width-to-height ratio of 0.29, unless the height limit
     * applies instead.
     */
    public double tubeHeight;

    // Calculated ball size and <x,y> spacing
    public double ballSize;
    /**
     * Distances inside a tube, as fractions of tube height or width: the space above the top slot,
     * the space below the bottom slot, the side margin and the vertical gap between stacked balls.
     */
    public double ballTopInset;
    public double ballBottomInset;
    public double ballMarginX;
    public double ballStepY;

    // Tube rows array definition
    public double rowBaseY;   // Y of the first row
    public double rowGap;     // vertical gap between rows

    /**
     * Id of the puzzle after this one, or null. recordResult unlocks it, and saveGame stores it as
     * the game to resume after a finish.
     */
    public String nextPuzzleId;
    /**
     * IN_PROCESS while playing. BallDropListener sets WON, and findTubeAt ignores taps once the
     * result is no longer IN_PROCESS.
     */
    public GameResult result;
    /**
     * Makes recordResult write statistics at most once per puzzle. startPuzzle resets it.
     */
    public boolean finishHandled;

    /**
     * Latest celebration overlay. Only one is kept, because createCelebrationView removes the
     * previous one first.
     */
    public View celebrationView;

    /**
     * Loads given puzzle onto specified callback activity screen.
     */
    public PuzzleBoard(final Activity activity,
                       final ViewGroup gameBoardArea,
                       final Puzzle puzzle,
                       final PausedGame pausedGame) {
        this.activity = activity;
        this.puzzle = puzzle;
        // The board and foreground layers are looked up inside the given area, so that area's
        // layout must contain both ids.
        boardView = gameBoardArea.findViewById(R.id.boardView);
        foregroundView = gameBoardArea.findViewById(R.id.boardForgroundView);
        tubes = new ArrayList<>();
        moveHistory = new ArrayList<>();

        // getDimension returns pixels as a float, already scaled for the screen density.
        smallPadding = activity.getResources().getDimension(R.dimen.padding_8);
        largePadding = activity.getResources().getDimension(R.dimen.padding_10);
        this.result = GameResult.IN_PROCESS;

        // Start from the puzzle data, or from the paused game if it has any
        ArrayList<ArrayList<Integer>> startingState = this.getPuzzle().getData();
        this.moveHistory = new ArrayList<>();

        // A null paused game, or one with empty data, means the puzzle's own layout is used.
        // saveGame writes empty data for a fresh start, so that case begins from the puzzle data
        // again.
        final ArrayList<ArrayList<Integer>> pausedData = (pausedGame == null) ? null : pausedGame.getData();
        if (pausedData != null && !pausedData.isEmpty()) {
            startingState = pausedData;
            // The history is restored together with the paused tubes, so undo keeps working after
            // a resume.
            this.moveHistory = pausedGame.getMoveHistory();
        }

        // Must run before any tube is placed, because computeTubeStart and the ball placement read
        // the sizes it sets.
        computeLayout(startingState.size());

        // Adds all starting state tube and ball images
        int ndx = 0;
        for (final ArrayList<Integer> tubeItem : startingState) {
            final ArrayList<Ball> balls = new ArrayList<>();
            final Tube tube = new Tube(ndx, balls);

            ++ndx;

            tube.setStartPoint(computeTubeStart(ndx, startingState.size()));
            tube.addTubeWithView(createTubeView(), boardView, this.tubeWidth, this.tubeHeight);
            this.tubes.add(tube);

            int itemCtr = 0;
            // itemCtr counts every slot, including -1 entries, so a -1 leaves a gap. For the tube
            // data [-1, 2], ball 2 is drawn in slot 1, not slot 0.
            for (final Integer ballId : tubeItem) {
                ++itemCtr;

                // -1 marks an empty slot. It still uses up a slot position but creates no ball.
                if (ballId == -1) {
                    continue;
                }

                final Ball ball;

                // Ids of 50 and above mark a masked ball
                if (ballId >= 50) {
                    // The stored id carries the +50 offset, so 53 becomes ball id 3, masked.
                    // saveGame adds 50 back when saving.
                    ball = new Ball(ballId - 50, true);
                } else {
                    ball = new Ball(ballId, false);
                }

                // The view is created and sized first, then put at the slot position that Tube
                // computes from the shared layout values.
                ball.addBallWithView(createBallView(ball), boardView, this.ballSize,
                        tube.calculateBallStartPoint(itemCtr - 1, this.ballSize, this.ballMarginX, this.ballTopInset, this.ballStepY));
                balls.add(ball);
            }
        }

        // Number, neighbour ids and total are looked up through PuzzleDao for this puzzle.
        final PuzzleDisplayData pd = PuzzleDao.INSTANCE.getPuzzleDisplayData(getPuzzle());
        setPuzzleNum(pd.getPuzzleNum());
        setTotalPuzzles(pd.getTotalPuzzles());
        setNextPuzzleId(pd.getNextPuzzleId());
        setPreviousPuzzleId(pd.getPreviousPuzzleId());
    }

    /**
     * Find tube associated to clicked position
     * @param mouseX X-offset clicked
     * @param mouseY Y-offset clicked
     * @return tube index or -1
     */
    public final int findTubeIndex(final float mouseX, final float mouseY) {

        // Tubes are tested in list order and the first hit wins, so the returned value is a list
        // index. Each hit box is widened by half of ballMarginX on both sides and covers the full
        // tube height. A tube at x=100 with width 80 and margin 3 accepts x from 98.5 to 181.5.
        int tubeIndex = 0;
        for (final Tube tube : getTubes()) {

            final double tubeX1 = tube.getStartPoint().x - this.ballMarginX / 2.0;
            final double tubeX2 = tube.getStartPoint().x + this.tubeWidth + this.ballMarginX / 2.0;
            final double tubeY1 = tube.getStartPoint().y;
            final double tubeY2 = tube.getStartPoint().y + this.tubeHeight;

            if (mouseX >= tubeX1 && mouseX <= tubeX2 && mouseY >= tubeY1 && mouseY <= tubeY2)
                return tubeIndex;

            tubeIndex += 1;
        }

        return -1;
    }

    /**
     * Calculate distance between two tubes
     * @param fromTube tube moving from
     * @param toTube tube moving to
     * @return physical distance
     */
    public final double tubeDistance(final Tube fromTube, final Tube toTube) {
        // Uses the top-left start points as whole pixels. The Euclidean distance is used only to
        // scale swipe durations.
        final int dx = fromTube.getStartPoint().x - toTube.getStartPoint().x;
        final int dy = fromTube.getStartPoint().y - toTube.getStartPoint().y;

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Create new ball view
     * @return android layout view
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final View createBallView(final Ball ball) {
        // Inflated without attaching, because Ball.addBallWithView adds the view to the board with
        // the computed size and position.
        final View v = this.activity.getLayoutInflater().inflate(R.layout.ball_view, this.boardView, false);

        // Always uses getImageById(true). BallDropListener switches to getImageById(false) when it
        // reveals a masked ball.
        v.setBackground(this.activity.getResources().getDrawable(ball.getImageById(true)));

        return v;
    }

    /**
     * Calculate where to place a tube on screen
     * @param tubeIndex - tube number
     * @param nTubes - total number of tubes
     * @return new <x,y> start
     */
    public final Point computeTubeStart(final int tubeIndex, final int nTubes) {
        // tubeIndex is 1-based. Counts of 2 to 5 use one row centred vertically. Counts of 6 and
        // more use two rows: the top row at rowBaseY and the bottom row one tubeHeight plus rowGap
        // lower. Any count not listed, including 1 and 18 or more, uses the default case.
        final int height = this.boardView.getHeight();
        final int width = this.boardView.getWidth();
        final Point startPoint;

        switch (nTubes) {

            case 2:
            case 3:
            case 4:  // One row
            {
                // Splits the free width into nTubes+1 equal gaps, with gaps at both edges. For
                // width 1000, tube width 200 and 3 tubes, each gap is (1000-600)/4=100, so the
                // tubes start at x=100, 400 and 700.
                startPoint =
                        new Point((int)((tubeIndex - 1) * this.tubeWidth + tubeIndex * ((width - nTubes * this.tubeWidth) / (nTubes + 1))),
                                (int)((height - this.tubeHeight) / 2.0));
                break;
            }

            case 5: {
                // Five tubes sit between two smallPadding edges with four equal gaps between them.
                // The first tube starts at smallPadding, and each later tube is one tube width
                // plus one gap further right.
                final int x = (int)(this.smallPadding +
                        ((tubeIndex - 1) * (this.tubeWidth + ((width - 5 * this.tubeWidth - 2 * this.smallPadding) / 4.0))));
                final int y = (int)((height - this.tubeHeight) / 2.0);

                startPoint = new Point(x, y);
                break;
            }

            case 6: {
                // Three tubes per row, with four equal gaps including both edges. Positions 4 to 6
                // restart the column count on the second row.
                final double spacing = (width - 3 * this.tubeWidth) / 4.0;

                if (tubeIndex <= 3) {
                    final int x = (int)(spacing * tubeIndex + (tubeIndex - 1) * this.tubeWidth);
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(spacing * (tubeIndex - 3) + (tubeIndex - 4) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 7: {
                // Odd counts put one more tube on the top row. Here the top row has 4 tubes with 5
                // gaps and the bottom row has 3 with 4 gaps, so the shorter row stays centred.
                if (tubeIndex <= 4) {
                    final double spacing = (width - 4 * this.tubeWidth) / 5.0;
                    final int x = (int)(spacing * tubeIndex + (tubeIndex - 1) * this.tubeWidth);
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final double spacing = (width - 3 * this.tubeWidth) / 4.0;
                    final int x = (int)(spacing * (tubeIndex - 4) + (tubeIndex - 5) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 8: {
                final double spacing = (width - 4 * this.tubeWidth) / 5.0;

                if (tubeIndex <= 4) {
                    final int x = (int)(spacing * tubeIndex + (tubeIndex - 1) * this.tubeWidth);
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(spacing * (tubeIndex - 4) + (tubeIndex - 5) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 9: {
                if (tubeIndex <= 5) {
                    // The top row of 5 uses the edge-padded spacing of the five-tube case. The
                    // bottom row of 4 uses equal gaps that include both edges.
                    final int x = (int)(this.smallPadding +
                            ((tubeIndex - 1) * (this.tubeWidth + ((width - 5 * this.tubeWidth - 2 * this.smallPadding) / 4.0))));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final double spacing = (width - 4 * this.tubeWidth) / 5.0;
                    final int x = (int)(spacing * (tubeIndex - 5) + (tubeIndex - 6) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 10: {
                // Even counts from 10 upward use the edge-padded spacing on both rows, so the
                // bottom row lines up under the top row.
                final double spacing = ((width - 5 * this.tubeWidth - 2 * this.smallPadding) / 4.0);

                if (tubeIndex <= 5) {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 1) * (this.tubeWidth + spacing)));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 6) * (this.tubeWidth + spacing)));
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 11: {
                if (tubeIndex <= 6) {
                    final int x = (int)(this.smallPadding +
                            ((tubeIndex - 1) * (this.tubeWidth + ((width - 6 * this.tubeWidth - 2 * this.smallPadding) / 5.0))));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final double spacing = (width - 5 * this.tubeWidth) / 6.0;
                    final int x = (int)(spacing * (tubeIndex - 6) + (tubeIndex - 7) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 12: {
                final double spacing = ((width - 6 * this.tubeWidth - 2 * this.smallPadding) / 5.0);

                if (tubeIndex <= 6) {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 1) * (this.tubeWidth + spacing)));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 7) * (this.tubeWidth + spacing)));
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 13: {
                if (tubeIndex <= 7) {
                    final int x = (int)(this.smallPadding +
                            ((tubeIndex - 1) * (this.tubeWidth + ((width - 7 * this.tubeWidth - 2 * this.smallPadding) / 6.0))));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final double spacing = (width - 6 * this.tubeWidth) / 7.0;
                    final int x = (int)(spacing * (tubeIndex - 7) + (tubeIndex - 8) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 14: {
                final double spacing = ((width - 7 * this.tubeWidth - 2 * this.smallPadding) / 6.0);
                if (tubeIndex <= 7) {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 1) * (this.tubeWidth + spacing)));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 8) * (this.tubeWidth + spacing)));
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 15: {
                if (tubeIndex <= 8) {
                    final int x = (int)(this.smallPadding +
                            ((tubeIndex - 1) * (this.tubeWidth + ((width - 8 * this.tubeWidth - 2 * this.smallPadding) / 7.0))));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final double spacing = (width - 7 * this.tubeWidth) / 8.0;
                    final int x = (int)(spacing * (tubeIndex - 8) + (tubeIndex - 9) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 16: {
                final double spacing = ((width - 8 * this.tubeWidth - 2 * this.smallPadding) / 7.0);
                if (tubeIndex <= 8) {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 1) * (this.tubeWidth + spacing)));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 9) * (this.tubeWidth + spacing)));
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            case 17: {
                if (tubeIndex <= 9) {
                    final int x = (int)(this.smallPadding +
                            ((tubeIndex - 1) * (this.tubeWidth + ((width - 9 * this.tubeWidth - 2 * this.smallPadding) / 8.0))));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final double spacing = (width - 8 * this.tubeWidth) / 9.0;
                    final int x = (int)(spacing * (tubeIndex - 9) + (tubeIndex - 10) * this.tubeWidth);
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
                break;
            }

            default: {
                // Nine per row, with positions 10 and above on the second row starting again at
                // the left padding.
                final double spacing = ((width - 9 * this.tubeWidth - 2 * this.smallPadding) / 8.0);

                if (tubeIndex <= 9) {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 1) * (this.tubeWidth + spacing)));
                    final int y = (int)this.rowBaseY;
                    startPoint = new Point(x, y);
                } else {
                    final int x = (int)(this.smallPadding + ((tubeIndex - 10) * (this.tubeWidth + spacing)));
                    final int y = (int)(this.rowBaseY + this.tubeHeight + this.rowGap);
                    startPoint = new Point(x, y);
                }
            }
        }

        return startPoint;
    }

    /**
     * Calculates visual layout values for tubes and balls based on the
     * current screen dimensions and number of tubes.
     *
     * @param nTubes Total number of tubes to display.
     */
    public final void computeLayout (final int nTubes) {

        // Calculate the space available for tubes
        final double widthAvailable;
        final double heightAvailable;

        // The largest column count of either row sets tubeWidth: the board width minus one
        // largePadding between each pair of columns and two smallPadding edges, divided by the
        // column count. With width 1080, largePadding 10, smallPadding 8 and 8 tubes (4 columns),
        // this gives (1080-30-16)/4 = 258.5.
        if (nTubes >= 17) {
            widthAvailable = this.boardView.getWidth() - (8 * this.largePadding) - (2 * this.smallPadding);
            this.tubeWidth = (widthAvailable) / 9;
        } else if (nTubes >= 15) {
            widthAvailable = this.boardView.getWidth() - (7 * this.largePadding) - (2 * this.smallPadding);
            this.tubeWidth = (widthAvailable) / 8;
        } else if (nTubes >= 13) {
            widthAvailable = this.boardView.getWidth() - (6 * this.largePadding) - (2 * this.smallPadding);
            this.tubeWidth = (widthAvailable) / 7;
        } else if (nTubes >= 11) {
            widthAvailable = this.boardView.getWidth() - (5 * this.largePadding) - (2 * this.smallPadding);
            this.tubeWidth = (widthAvailable) / 6;
        } else if (nTubes >= 9) {
            widthAvailable = this.boardView.getWidth() - (4 * this.largePadding) - (2 * this.smallPadding);
            this.tubeWidth = (widthAvailable) / 5;
        } else if (nTubes >= 6) {
            widthAvailable = this.boardView.getWidth() - (3 * this.largePadding) - (2 * this.smallPadding);
            this.tubeWidth = widthAvailable / 4.0;
        } else {
            // Five tubes are sized for five columns. Fewer than five are sized as if there were
            // four columns.
            if (nTubes == 5) {
                widthAvailable = this.boardView.getWidth() - (4 * this.largePadding ) - (2 * this.smallPadding);
                this.tubeWidth = widthAvailable / 5.0;
            } else {
                widthAvailable = this.boardView.getWidth() - (3 * this.largePadding) - (2 * this.smallPadding);
                this.tubeWidth = widthAvailable / 4.0;
            }
        }

        // A tube may use at most a third of the board height.
        heightAvailable = this.boardView.getHeight() / (double) 3;

        // The width a tube of the full allowed height would have at the 0.29 ratio. Whichever of
        // width and height limits first sets both values. With height 1500, the allowed height is
        // 500 and this value is 145. That is below 258.5, so the tube becomes 145 by 500.
        final double tubeProportion = heightAvailable * 0.29;

        if (Double.compare(tubeProportion, this.tubeWidth) > 0) {
            this.tubeHeight = this.tubeWidth / 0.29;
        } else {
            this.tubeHeight = heightAvailable;
            this.tubeWidth = tubeProportion;
        }

        // Ball placing in tube (scaled coordinates)
        this.ballTopInset = this.tubeHeight * 0.110;
        this.ballBottomInset = this.tubeHeight * 0.0078;
        this.ballMarginX = this.tubeWidth * 0.037;
        this.ballStepY = this.tubeHeight * 0.0059;
        this.ballSize = this.tubeWidth - 2 * this.ballMarginX;

        // Check to see if balls void the nominal tube dimensions
        // and redefine the tube based on ball size constraint
        final double tubeHeightRemaining = this.tubeHeight - this.ballTopInset - this.ballBottomInset;
        // Checks that four balls with three gaps fit in the usable height. For the 500-high tube:
        // 500-55-3.9-8.85=432.25, divided by 4 is 108.06. That is below 134.3, so balls shrink to
        // 108.06 and are centred with margins of 18.47.
        final double ballHeightRemaining = tubeHeightRemaining - (this.ballStepY * 3);
        final double ballHeightCandidate = ballHeightRemaining / 4.0;

        if (Double.compare(this.ballSize, ballHeightCandidate) > 0) {
            this.ballSize = ballHeightCandidate;
            this.ballMarginX = (this.tubeWidth - this.ballSize)/2;
        }

        // Compute tube array parameters
        this.rowGap = this.ballSize * 1.2;

        // The vertical space left after two rows and the gap is split: for up to 14 tubes two
        // thirds go above the rows, and for more tubes half. With 1500 height, 500-high tubes and
        // a 129.7 gap, the top row starts at about 246.9. One-row layouts ignore this value.
        if (nTubes <= 14) {
            // Calculate vertical position
            final double totalHeight = this.boardView.getHeight() - (2 * this.tubeHeight) - this.rowGap;
            this.rowBaseY = (totalHeight * 2) / 3;
        } else {
            // Calculate vertical position
            final double totalHeight = this.boardView.getHeight() - (2 * this.tubeHeight) - this.rowGap;
            this.rowBaseY = totalHeight / 2;
        }
    }

    /**
     * Make a celebration view, removing the previous one
     * @return android layout view
     */
    public final View createCelebrationView() {
        // Removing the old overlay first keeps only one celebration on the foreground layer. The
        // new view is returned unattached for Tube.addCelebration to add.
        if (this.celebrationView != null) {
            this.foregroundView.removeView(this.celebrationView);
        }

        this.celebrationView = this.activity.getLayoutInflater().inflate(R.layout.tube_celebration, this.foregroundView, false);

        return this.celebrationView;
    }

    /**
     * Initializing. Make a tube view
     * @return android layout view
     */
    public final View createTubeView() {
        // Inflated unattached, because Tube.addTubeWithView adds it with the computed size.
        return this.activity.getLayoutInflater().inflate(R.layout.tube_view, this.boardView, false);
    }

    /**
     * Check if puzzle is complete
     * @return completion result
     */
    public final boolean isPuzzleSolved() {
        // Empty tubes are ignored, and every other tube must be both full and of one colour. For
        // example, one full red tube and one empty tube count as solved, while any partly filled
        // tube makes this false.
        for (final Tube t : this.tubes) {
            if (t.isNotEmpty()) {
                if (!t.isNotFull() && t.isHomogenous()) {
                    continue;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Drop the ball into a tube once no other drop is running; otherwise retry shortly after
     * @param tubeIndex tube to move
     * @param moveComplete - completion callback
     */
    public final void moveWhenIdle(final int tubeIndex, final CompletionListener moveComplete) {
        // A drop starts only when no drop is bouncing: dropping is false and no tube is dropping.
        // Starting it clears locked and the selected tube.
        if (!this.isDropping() && this.getDroppingTube() == - 1) {
            setLocked(false);
            setSelectedTubeIndex(-1);

            dropBall(tubeIndex, moveComplete, 0);
        } else {
            // Polls again every 30 ms by posting to the board view's message queue, so the retry
            // runs on the UI thread. It keeps retrying until the running bounce clears its flags.
            this.boardView.postDelayed(new DelayedCallRunnable(this, tubeIndex, moveComplete), 30);
        }
    }

    /**
     * Static entry point used by DelayedCallRunnable to come back into moveWhenIdle with the saved
     * arguments.
     */
    public static void moveWhenIdleLater(final PuzzleBoard self, final int tubeIndex, final CompletionListener moveComplete) {
        self.moveWhenIdle(tubeIndex, moveComplete);
    }

    /**
     * Carries the board, target tube and callback for one delayed retry of moveWhenIdle.
     */
    private static final class DelayedCallRunnable implements Runnable {
        private final PuzzleBoard self;
        private final int tubeIndex;
        private final CompletionListener moveComplete;

        private DelayedCallRunnable(final PuzzleBoard self, final int tubeIndex, final CompletionListener moveComplete) {
            this.self = self;
            this.tubeIndex = tubeIndex;
            this.moveComplete = moveComplete;
        }

        @Override
        public void run() {
            PuzzleBoard.moveWhenIdleLater(this.self, this.tubeIndex, this.moveComplete);
        }
    }

    /**
     * Record result
     */
    public final void recordResult() {
        // Does nothing until the game has finished, and only the first call after a finish writes
        // anything.
        if (this.finishHandled || !this.result.isGameFinished()) {
            return;
        }

        this.finishHandled = true;
        // Loads the stored statistics for this puzzle id through PuzzleDao, then updates and saves
        // them.
        final UserPuzzleData userPuzzleData = PuzzleDao.INSTANCE.getUserPuzzleData(this.getPuzzle().getId());

        if (this.result == GameResult.WON) {
            userPuzzleData.setWinCount(userPuzzleData.getWinCount() + 1);

            // A stored best of 0 means there is no record yet. Otherwise the lower count is kept:
            // a best of 12 and a finish in 9 moves store 9.
            if (userPuzzleData.getBestMoveRecord() == 0 || userPuzzleData.getBestMoveRecord() > this.getMoveCount()) {
                userPuzzleData.setBestMoveRecord(this.getMoveCount());
            }
        } else {
            userPuzzleData.setLoseCount(userPuzzleData.getLoseCount() + 1);
        }

        // Finishing unlocks the next puzzle.
        if (this.getNextPuzzleId() != null) {
            PuzzleDao.INSTANCE.unlockPuzzle(this.getNextPuzzleId());
        }

        // Flags the record for a later sync and saves it through PuzzleDao.
        userPuzzleData.setUpSyncPending(true);
        PuzzleDao.INSTANCE.saveUserPuzzleData(null, userPuzzleData);
    }

    /* --------------------------------GameBoard Interface ---------------------------- */

    /**
     * Make a selected ball move up to "tube selected" height
     * @param tubeIndex tube to lift top-most ball
     */
    @Override
    public void selectTube(final int tubeIndex) {
        // Blocks taps until ClearBusyListener clears the flag at the end of the lift.
        this.setAnimating(true);

        final Tube tubeSelected = this.tubes.get(tubeIndex);
        final Ball topBall = tubeSelected.topBall();
        // The lifted ball rests one ball height above the tube's top edge, which is the same spot
        // where swipeBall and dropBall start.
        final double newBallY = tubeSelected.getStartPoint().y - this.ballSize;
        final View ballView = (topBall != null) ? topBall.getBallView() : null;
        final double ballY = ballView.getY();
        // The duration scales with the lift distance at 300 ms per tube height. A 250 px lift in a
        // 500 px tube takes 150 ms.
        final float height = (float)(newBallY - ballY);

        SoundManager.INSTANCE.playIfEnabled(this.activity, SoundType.TICK);

        // Brings the ball to the front of the board's children so it draws over the tube views
        // while it is outside its tube.
        if (ballView != null)
            ballView.bringToFront();

        if (ballView != null) {
            ballView.animate().y((float)newBallY).setListener(new ClearBusyListener(this)).setInterpolator(new DecelerateInterpolator()).setDuration((long)((Math.abs(height) / this.tubeHeight) * 300)).start();
        }
    }

    /**
     * Saves the board state as a paused game.
     * @param context context used for storing the paused game
     * @param freshStart store an empty state for the current puzzle
     */
    @Override
    public void saveGame(final Context context, final boolean freshStart) {

        // A fresh start stores the current puzzle with empty data. The constructor treats empty
        // data as "start from the puzzle's own layout".
        if (freshStart) {
            PreferenceStore.INSTANCE.savePausedGame(context, new PausedGame(
                    this.getPuzzle().getId(),
                    new ArrayList<>(),
                    new ArrayList<>(new ArrayList<>())));
        } else if (this.result.isGameFinished()) {

            // After a finish, the game to resume is the next puzzle, stored with empty data so it
            // opens from its start.
            final String puzzleId = this.getNextPuzzleId();

            // With no next puzzle, the stored paused game is cleared instead.
            if (puzzleId == null || puzzleId.length() == 0) {
                PreferenceStore.INSTANCE.savePausedGame(context, null);
                return;
            }

            PreferenceStore.INSTANCE.savePausedGame(context, new PausedGame(
                    this.getNextPuzzleId(),
                    new ArrayList<>(),
                    new ArrayList<>(new ArrayList<>())));
        } else {

            // Stores each tube's balls in the tube's list order. No -1 slots are written, so a
            // resumed game packs balls into consecutive slots.
            final ArrayList<ArrayList<Integer>> state = new ArrayList<>();

            for (final Tube t : this.tubes) {
                final ArrayList<Integer> balls = new ArrayList<>();

                for (final Ball b : t.getBalls()) {
                    if (b.getId() == -1) {
                        continue;
                    }
                    if (b.isMasked()) {
                        // Masked balls get the same +50 offset that the constructor and
                        // startPuzzle remove when loading: masked ball 3 is stored as 53.
                        balls.add(b.getId() + 50);
                    } else {
                        balls.add(b.getId());
                    }
                }

                state.add(balls);
            }

            PreferenceStore.INSTANCE.savePausedGame(
                    context,
                    new PausedGame(this.getPuzzle().getId(), this.moveHistory, state)
            );
        }
    }

    /**
     * Get last move made
     * @return last move or null
     */
    @Override
    public Move getLastMove() {

        // Returns null when no move has been made, or when every move has been undone.
        if (this.moveHistory.size() > 0) {
            return this.moveHistory.get(this.moveHistory.size() - 1);
        }

        return null;
    }

    /**
     * Starts a new puzzle. Rebuilds the puzzle from scratch and displays it.
     */
    @Override
    public void startPuzzle(final Puzzle puzzle) {
        // Resets every busy flag, the result and the finish guard, so findTubeAt accepts taps
        // again and recordResult can run once more.
        this.moveHistory = new ArrayList<>();
        setPuzzle(puzzle);
        // Clears both layers before the rebuild, which also removes any celebration overlays from
        // the previous puzzle.
        this.boardView.removeAllViews();
        this.foregroundView.removeAllViews();
        setMoveCount(0);
        setAnimating(false);
        setLocked(false);
        setDropping(false);
        setDroppingTube(- 1);
        setSelectedTubeIndex(-1);
        this.result = GameResult.IN_PROCESS;
        this.finishHandled = false;
        this.tubeWidth = 0;
        this.tubeHeight = 0;
        this.ballSize = 0;
        this.ballTopInset = 0;
        this.ballBottomInset = 0;
        this.ballMarginX = 0;
        this.ballStepY = 0;
        this.rowBaseY = 0;
        this.rowGap = 0;

        // Always builds from the puzzle's own data with an empty history. The build steps match
        // the constructor, including -1 slots that leave gaps.
        computeLayout(puzzle.getData().size());

        int ndx = 0;
        this.tubes = new ArrayList<>();
        for (final ArrayList<Integer> tubeItem : puzzle.getData()) {
            final ArrayList<Ball> balls = new ArrayList<>();
            Tube tube = new Tube(ndx, balls);

            ++ ndx;

            tube.setStartPoint(computeTubeStart(ndx, puzzle.getData().size()));
            tube.addTubeWithView(createTubeView(), this.boardView, this.tubeWidth, this.tubeHeight);
            this.tubes.add(tube);

            int itemCtr = 0;

            for (final Integer ballId : tubeItem) {
                ++itemCtr;
                if (ballId == -1) {
                    continue;
                }

                final Ball ball;
                if (ballId >= 50) {
                    ball = new Ball(ballId - 50, true);
                } else {
                    ball = new Ball(ballId, false);
                }

                ball.addBallWithView(createBallView(ball), this.boardView, this.ballSize,
                        tube.calculateBallStartPoint(itemCtr - 1, this.ballSize, this.ballMarginX, this.ballTopInset, this.ballStepY));
                balls.add(ball);
            }
        }

        final PuzzleDisplayData pd = PuzzleDao.INSTANCE.getPuzzleDisplayData(puzzle);
        setPuzzleNum(pd.getPuzzleNum());
        setTotalPuzzles(pd.getTotalPuzzles());
        setNextPuzzleId(pd.getNextPuzzleId());
        setPreviousPuzzleId(pd.getPreviousPuzzleId());
    }

    /**
     * Which tube got clicked
     *
     * @param mouseX X-offset clicked
     * @param mouseY Y-offset clicked
     * @return tube index or -1
     */
    @Override
    public int findTubeAt(final float mouseX, final float mouseY) {
        // Taps are ignored during a lift, during a swipe until its drop starts, and once the game
        // is over.
        if (this.isLifting() || this.isSwiping() || this.result != GameResult.IN_PROCESS) {
            return -1;
        }

        final int tubeAt = this.findTubeIndex(mouseX, mouseY);
        // While a drop is bouncing, only the bouncing tube is ignored. Other tubes can still be
        // chosen, and their moves queue through moveWhenIdle.
        return (this.isDropping() && tubeAt == this.getDroppingTube()) ? -1 : tubeAt;
    }

    /**
     * Drop ball from tube1 to tube2
     * @param tubeFrom tube moving from
     * @param tubeTo tube moving to
     * @param moveComplete completion callback
     * @param isUndo is move an undo
     */
    @Override
    public void swipeBall(final int tubeFrom, final int tubeTo, final CompletionListener moveComplete, final boolean isUndo) {

        // Stays set until moveWhenIdle starts the drop into the target tube, which blocks taps
        // until then.
        setLocked(true);
        final Tube tube1 = this.tubes.get(tubeFrom);
        final Ball ballFrom = tube1.topBall();
        final Tube tube2 = this.tubes.get(tubeTo);
        final double tube2TopY = tube2.getStartPoint().y;

        // Moves the ball to just above the target tube's mouth, inset by the side margin so it
        // lines up with the ball slots.
        final double newBallX = tube2.getStartPoint().x + this.ballMarginX;
        final double newBallY = tube2TopY - this.ballSize;
        final View ballView = (ballFrom == null) ? null : ballFrom.getBallView();
        final ViewPropertyAnimator animator = (ballView != null) ? ballView.animate().x((float)newBallX).y((float)newBallY) : null;


        // The listener updates the Tube models only when the slide ends, so during the slide the
        // ball still belongs to the source tube.
        final BallDropListener dropListener = new BallDropListener(
                isUndo,
                tube2,
                tube1,
                this,
                ballFrom,
                tubeTo,
                moveComplete
        );


        final ViewPropertyAnimator propertyAnimator = (animator != null) ? animator.setListener(dropListener).setInterpolator(new AccelerateDecelerateInterpolator()) : null;
        if (propertyAnimator != null) {
            // Duration is the fraction of the first-to-last tube distance times 300 ms. With tubes
            // 800 px apart at the ends, a 400 px swipe takes 150 ms.
            propertyAnimator
                    .setDuration(((long)(Math.abs(this.tubeDistance(tube1, tube2) /
                            this.tubeDistance(this.getTube(0), this.getTube(this.tubes.size() - 1))) * 300.0)))
                    .start();
        }
        // An undo swipe is not counted: undoMove already took that move off the count.
        if (! isUndo)
            setMoveCount(getMoveCount() + 1);

        // Records source, target and ball id at the start of the swipe, before the models change.
        if (! isUndo && ballFrom != null)
            this.moveHistory.add(new Move(tubeFrom, tubeTo, ballFrom.getId()));
    }

    /**
     * Animate undoing a move: lift the ball out of the tube it was moved to,
     * then move it back.
     *
     * @param move movement to be undone
     * @param moveComplete completion callback
     */
    @Override
    public void undoMove(final Move move, final CompletionListener moveComplete) {
        // The lift reuses the animating flag so taps are blocked. MoveFinishListener clears it
        // before the swipe back.
        this.setAnimating(true);
        // The destination tube index is stored as the selected tube. moveWhenIdle resets it to -1.
        this.setSelectedTubeIndex(move.getToTube());

        final Tube ballFromTube = this.tubes.get(move.getFromTube());
        // The ball to move back is the current top of the move's destination tube.
        final Ball ball = this.tubes.get(move.getToTube()).topBall();

        final double newBallY = this.tubes.get(move.getToTube()).getStartPoint().y - this.ballSize;
        final double ballY = ball.getBallView().getY();

        // Lifts the ball out of the destination tube at 300 ms per tube height with a linear
        // curve. MoveFinishListener then swipes it back to the source.
        ball.getBallView().animate().y((float)newBallY).setListener(new MoveFinishListener(ball, this, this.tubes.get(move.getToTube()), ballFromTube, moveComplete)).setInterpolator(new LinearInterpolator()).setDuration(((long)((Math.abs((float)(newBallY - ballY)) / this.tubeHeight) * 300))).start();

        // The count and history are reverted here, before the animation ends, which is why the
        // following undo swipe adds neither.
        setMoveCount(getMoveCount() - 1);
        this.moveHistory.remove(this.moveHistory.size() - 1);
    }

    /**
     * Animate dropping a ball into a specific tube.
     *
     * @param tubeIndex tube to drop ball into
     * @param moveComplete completion callback
     * @param timesCalled bounce step
     */
    @Override
    public void dropBall(final int tubeIndex, final CompletionListener moveComplete, final int timesCalled) {
        // Marks the tube as dropping, so moveWhenIdle queues other drops and findTubeAt ignores
        // this tube until step 6 ends.
        setDropping(true);
        setDroppingTube(tubeIndex);

        final Tube tube = this.tubes.get(tubeIndex);
        final Ball ball = tube.topBall();
        final View ballView = (ball != null) ? ball.getBallView() : null;
        final double startY = tube.getStartPoint().y - this.ballSize;
        // The resting y for the top ball of a tube holding n balls. With n=1 its bottom sits at
        // the tube bottom minus the bottom inset, and each further ball sits one ball height plus
        // one step higher.
        final double endY = startY + this.tubeHeight - (tube.getBalls().size() - 1) * this.ballStepY - this.ballBottomInset - (tube.getBalls().size() - 1) * this.ballSize;

        // Base duration is 200 ms per tube height of fall. A 400 px fall in a 500 px tube gives
        // 160 ms.
        long duration = (long)(Math.abs(startY - (float)endY) / this.tubeHeight * 200);

        // Target y-coordinate; odd steps bounce up from the ball's current position instead.
        float newBallY = (float)endY;
        // The resting point, kept so that every bounce height is measured from the full drop
        // distance.
        final double initialBallY = (float)endY;

        // A tick plays on each downward step (0, 2, 4 and 6), so the landings are heard.
        if (timesCalled % 2 == 0) {
            SoundManager.INSTANCE.playIfEnabled(this.activity, SoundType.TICK);
        }

        if (timesCalled % 2 != 0) {
            // Upward steps rise by a shrinking share of the drop in a shrinking time. For a 400 px
            // drop and 160 ms, step 1 rises 33.3 px in 20 ms, step 3 rises 25 px in 10 ms and step
            // 5 rises 12.5 px in 5 ms.
            if (timesCalled == 1) {
                duration = duration / 8;
                final double ballY = (ball != null) ? ball.getBallView().getY() : 0.0;

                newBallY = (float)(ballY - Math.abs(startY - initialBallY) / 12.0);
            } else if (timesCalled == 3) {
                duration /= 16;
                final double ballY = (ballView != null) ? ballView.getY() : 0.0;

                newBallY = (float)(ballY - Math.abs(startY - initialBallY) / 16.0);
            } else if (timesCalled == 5) {
                duration /= 32;
                final double ballY = (ballView != null) ? ballView.getY() : 0.0;

                newBallY = (float)(ballY - Math.abs(startY - initialBallY) / 32.0);
            }
        } else if (timesCalled == 2) {
            duration /= 16;
        } else if (timesCalled == 4) {
            duration /= 32;
        } else if (timesCalled == 6) {
            duration /= 64;
        }

        if (ballView != null) {
            // Each step's listener starts the next step, so steps 0 to 6 run in sequence and only
            // the last one finishes the move.
            ballView.animate().
                    y(newBallY).
                    setListener(new BounceStepListener(timesCalled, tube, this, moveComplete, tubeIndex)).
                    setInterpolator(new BounceInterpolator()).
                    setDuration(duration).
                    start();
        }

    }

    /**
     * Current game result
     *
     * @return game result
     */
    @Override
    public GameResult getGameResult() {
        return this.result;
    }

    /**
     * Get index set by {@link #setSelectedTubeIndex(int)}
     *
     * @return tube index or -1
     */
    @Override
    public int getSelectedTubeIndex() {
        return this.selectedTubeIndex;
    }

    /**
     * Check that no extra tube has been added to the puzzle
     *
     * @return tube count equals the puzzle's tube count
     */
    @Override
    public boolean canAddTube() {
        // True until addTube adds an extra empty tube.
        return this.getPuzzle().getData().size() == this.tubes.size();
    }

    /**
     * Next puzzle id
     *
     * @return puzzle id
     */
    @Override
    public String getNextPuzzleId() {
        return this.nextPuzzleId;
    }

    /**
     * Set index
     */
    @Override
    public void setSelectedTubeIndex(final int tubeIndex) {
        this.selectedTubeIndex = tubeIndex;
    }

    /**
     * Enum difficulty level
     *
     * @return difficulty level
     */
    @Override
    public DifficultyLevel getDifficultyLevel() {
        // Maps the puzzle's stored difficulty id to the enum through its companion's valueOf.
        return DifficultyLevel.Companion.valueOf(this.getPuzzle().getDifficultyLevelId());
    }

    /**
     * Fade out the board, add an empty tube and rebuild the board
     */
    @Override
    public void addTube() {
        // Fades the board out over 300 ms. BoardRebuildListener adds the empty tube and rebuilds
        // the views once the fade ends.
        this.boardView.animate().alpha(0).setDuration(300).setListener(new BoardRebuildListener(this)).start();
    }

    /**
     * Check if any move has been made
     *
     * @return move history not empty
     */
    @Override
    public boolean hasMoves() {
        return this.moveHistory.size() > 0;
    }

    /**
     * Get tube by index
     *
     * @return tube
     */
    @Override
    public Tube getTube(final int tubeIndex) {
        return this.tubes.get(tubeIndex);
    }

    /**
     * Current puzzle number
     *
     * @return puzzle number
     */
    @Override
    public int getPuzzleNum() {
        return this.puzzleNum;
    }

    /**
     * Is a ball being lifted or lowered
     *
     * @return animation status
     */
    @Override
    public boolean isLifting() {
        return this.animating;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public int getDroppingTube() {
        return this.droppingTube;
    }

    public Puzzle getPuzzle() {
        return this.puzzle;
    }

    public int getMoveCount() {
        return this.moveCount;
    }

    public final ArrayList<Tube> getTubes() {
        return this.tubes;
    }

    public void setDroppingTube(final int droppingTube) {
        this.droppingTube = droppingTube;
    }

    public void setDropping(final boolean dropping) {
        this.dropping = dropping;
    }

    public final void setResult(final GameResult result) {
        this.result = result;
    }

    public void setNextPuzzleId(final String nextPuzzleId) {
        this.nextPuzzleId = nextPuzzleId;
    }

    public void setAnimating(final boolean animating) {
        this.animating = animating;
    }

    public void setPreviousPuzzleId(final String previousPuzzleId) {
    }

    @Override
    public boolean isDropping() {
        return this.dropping;
    }

    public void setPuzzle(final Puzzle puzzle) {
        this.puzzle = puzzle;
    }

    @Override
    public boolean isSwiping() {
        return this.locked;
    }

    public void setPuzzleNum(final int puzzleNum) {
        this.puzzleNum = puzzleNum;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public void setMoveCount(final int moveCount) {
        this.moveCount = moveCount;
    }

    public void setTotalPuzzles(final int totalPuzzles) {
    }

    /* ---------------------------- Animation Listeners ----------------------------- */

    public static final class ClearBusyListener implements Animator.AnimatorListener {
        public final PuzzleBoard self;

        public ClearBusyListener(final PuzzleBoard self) {
            this.self = self;
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Ends the lift started by selectTube, so taps are accepted again.
            this.self.setAnimating(false);
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    }

    public static final class MoveFinishListener implements Animator.AnimatorListener {
        public final Ball ball;
        public final PuzzleBoard self;
        public final Tube toTube;
        public final Tube fromTube;
        public final GameBoard.CompletionListener moveComplete;

        public MoveFinishListener(final Ball ball, final PuzzleBoard self, final Tube toTube, final Tube fromTube, final GameBoard.CompletionListener moveComplete) {
            this.ball = ball;
            this.self = self;
            this.toTube = toTube;
            this.fromTube = fromTube;
            this.moveComplete = moveComplete;
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Waits 20 ms after the lift ends before swiping back. Posting to the ball's view runs
            // the swipe on the UI thread.
            this.ball.getBallView().postDelayed(() -> finishMove(this.self, this.toTube, this.fromTube, this.moveComplete), 20L);
        }

        /**
         * The listener passes its tubes crosswise, so the swipe runs from the move's destination
         * back to its source. It relies on tube ids equal to list indices.
         */
        public static void finishMove(final PuzzleBoard self, final Tube fromTube, final Tube toTube, final GameBoard.CompletionListener moveComplete) {
            // Cleared before the swipe, which then blocks taps through the locked flag instead.
            self.setAnimating(false);
            self.swipeBall(fromTube.getId(), toTube.getId(), moveComplete, true);
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    }

    public static final class BallDropListener implements Animator.AnimatorListener {
        public final PuzzleBoard self;
        public final boolean isUndo;
        public final Tube toTube;
        public final Tube fromTube;
        public final Ball ball;
        public final int tubeTo;
        public final GameBoard.CompletionListener moveComplete;

        public BallDropListener(final boolean isUndo, final Tube toTube, final Tube fromTube, final PuzzleBoard self, final Ball ball, final int tubeTo, final GameBoard.CompletionListener moveComplete) {
            this.isUndo = isUndo;
            this.toTube = toTube;
            this.fromTube = fromTube;
            this.self = self;
            this.ball = ball;
            this.tubeTo = tubeTo;
            this.moveComplete = moveComplete;
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onAnimationEnd(final Animator animation) {
            Ball ballTo;

            // Both branches take the top ball from the swipe's source. An undo adds it with
            // pushBallOnUndo and a normal move with pushBall.
            if (this.isUndo) {
                ballTo = this.fromTube.popBall();
                this.toTube.pushBallOnUndo(ballTo);
            } else {
                ballTo = this.fromTube.popBall();
                this.toTube.pushBall(ballTo);
            }

            // Checked right after the model update, so a winning move is recorded before its
            // bounce animation finishes.
            if (this.self.isPuzzleSolved()) {
                self.setResult(GameResult.WON);
                self.recordResult();
            }

            // After 50 ms the bounce into the target tube is queued through moveWhenIdle, which
            // waits if another tube is still bouncing.
            this.ball.getBallView().postDelayed(() -> retryMoveAfterDrop(this.self, this.tubeTo, this.moveComplete), 50L);

            // Reveal the ball left on top of the source tube if it is masked
            if (this.fromTube.isNotEmpty()) {
                final Ball topBall = this.fromTube.topBall();
                if (topBall != null && topBall.isMasked()) {

                    final View topBallView = topBall.getBallView();
                    final Resources resources = this.self.getActivity().getResources();

                    if (topBallView != null) {
                        topBallView.setBackground(resources.getDrawable(topBall.getImageById(false)));
                    }

                    topBall.setMasked(false);
                }
            }

        }

        public static void retryMoveAfterDrop(final PuzzleBoard self, final int tubeTo, final GameBoard.CompletionListener moveComplete) {
            self.moveWhenIdle(tubeTo, moveComplete);
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    }

    public static final class BoardRebuildListener implements Animator.AnimatorListener {
        public final PuzzleBoard self;

        public BoardRebuildListener(final PuzzleBoard self) {
            this.self = self;
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        /**
         * Rebuild the board with an added empty tube and fade it back in
         * @param animation finished animation
         */
        @Override
        public void onAnimationEnd(final Animator animation) {

            // The board is hidden and emptied while it is rebuilt, and the existing Ball and Tube
            // models are reused with new views.
            this.self.boardView.setVisibility(View.INVISIBLE);
            this.self.boardView.removeAllViews();

            // The new empty tube's id equals the old count, so ids stay equal to indices. From
            // here canAddTube returns false.
            this.self.getTubes().add(new Tube(this.self.getTubes().size(), new ArrayList<>()));
            // The layout is recomputed for the new count, which can change the grid. Going from 8
            // to 9 tubes moves from four columns to five and puts five tubes on the top row.
            this.self.computeLayout(this.self.getTubes().size());

            for (final Tube t : self.getTubes()) {

                // Positions are 1-based, and the tube id gives the position.
                t.setStartPoint(self.computeTubeStart((1 + t.getId()), this.self.getTubes().size()));
                t.addTubeWithView(self.createTubeView(), this.self.boardView, this.self.tubeWidth, this.self.tubeHeight);

                // Balls are packed into consecutive slots from 0, so any slot gaps left by -1
                // entries at load time disappear here.
                int bSize = 0;

                if (t.getBalls().size() > 0) {
                    for (final Ball ball : t.getBalls()) {
                        final View ballView = self.createBallView(ball);
                        ball.addBallWithView(ballView, this.self.boardView, this.self.ballSize, t.calculateBallStartPoint(bSize++, this.self.ballSize, this.self.ballMarginX, this.self.ballTopInset, this.self.ballStepY));
                    }
                }

            }

            // Starts transparent, then fades in over 300 ms.
            this.self.boardView.setAlpha(0);
            this.self.boardView.setVisibility(View.VISIBLE);
            // The view keeps one property animator that holds its last listener, so this no-op
            // listener replaces the rebuild listener and the fade-in's end does not trigger
            // another rebuild.
            this.self.boardView.animate().alpha(1.0f).setDuration(300).setListener(new NoOpAnimatorListener()).start();

        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }

        /**
         * Listener with empty callbacks, used to detach BoardRebuildListener from the board's
         * animator.
         */
        public static final class NoOpAnimatorListener implements Animator.AnimatorListener {
            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }

            @Override
            public void onAnimationStart(final Animator animation) {

            }
        }
    }

    /**
     * Carries the bounce step number and target tube between the chained dropBall calls.
     */
    public static final class BounceStepListener implements Animator.AnimatorListener {
        public final int timesCalled;
        public final Tube tube;
        public final PuzzleBoard self;
        public final GameBoard.CompletionListener moveComplete;
        public final int tubeIndex;

        public BounceStepListener(final int timesCalled, final Tube tube, final PuzzleBoard self, final GameBoard.CompletionListener moveComplete, final int tubeIndex) {
            this.timesCalled = timesCalled;
            this.tube = tube;
            this.self = self;
            this.moveComplete = moveComplete;
            this.tubeIndex = tubeIndex;
        }

        @Override
        public void onAnimationCancel(final Animator animation) {
        }

        @Override
        public void onAnimationStart(final Animator animation) {
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // Steps 0 to 5 only start the next step. Step 6 ends the drop.
            if (this.timesCalled != 6) {
                this.self.dropBall(this.tubeIndex, this.moveComplete, this.timesCalled + 1);
                return;
            }

            // A full tube of one colour gets a celebration overlay sized to the tube and a fill
            // sound.
            if (this.tube.isHomogenous() && this.tube.isFull()) {
                this.tube.addCelebration(this.self.createCelebrationView(), this.self.foregroundView, this.self.tubeWidth, this.self.tubeHeight);
                SoundManager.INSTANCE.playIfEnabled(this.self.getActivity(), SoundType.TUBE_FILL);
            }

            // Clearing dropping and droppingTube is what lets moveWhenIdle start the next queued
            // drop.
            this.self.setDropping(false);
            this.self.setDroppingTube( -1);
            // Called last, after the flags are cleared, so the caller's follow-up sees an idle
            // board.
            this.moveComplete.onComplete();
        }

        @Override
        public void onAnimationRepeat(final Animator animation) {
        }
    }
}
