/*
 * Models one tube as a stack of at most MAX_COLORS balls, with the last list element as the top.
 * pushBall accepts a ball only into an empty tube, or onto a top ball with the same id when the
 * tube is not full. pushBallOnUndo adds without any check, and popBall and topBall work on the
 * top. setStartPoint must be called before addTubeWithView, addCelebration or
 * calculateBallStartPoint, because each of them positions from startPoint. clone copies the id and
 * balls but not the view or the start point.
 */
package ru.evdano.sort.wat.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Tube {

    public static final Companion Companion = new Companion(null);
    public static final int MAX_COLORS = 4;

    /**
     * Set by addTubeWithView or setTubeView; null until then.
     */
    private View tubeView;

    public Point getStartPoint() {
        return startPoint;
    }

    public int getId() {
        return id;
    }

    public ArrayList<Ball> getBalls() {
        return balls;
    }

    /**
     * Ball objects in stacking order, with index 0 at the bottom.
     */
    private final ArrayList<Ball> balls;
    private Point startPoint;
    private int id;

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Tube(int id, ArrayList<Ball> balls) {
        this.id = id;
        this.balls = balls;
    }

    public final void addCelebration(View celebView, ViewGroup containerView, double width, double height) {
        // Needs celebView to already have layout parameters, and the double sizes are cut down to
        // whole pixels. Unlike addTubeWithView, this method does not keep the view in tubeView.
        ViewGroup.LayoutParams layoutParams = celebView.getLayoutParams();

        layoutParams.height = (int)height;
        layoutParams.width = (int)width;
        celebView.setLayoutParams(layoutParams);
        celebView.setX(startPoint.x);
        celebView.setY(startPoint.y);
        containerView.addView(celebView);
    }

    public final void addTubeWithView(View tubeView, ViewGroup containerView, double width, double height) {
        ViewGroup.LayoutParams layoutParams = tubeView.getLayoutParams();

        layoutParams.height = (int)height;
        layoutParams.width = (int)width;
        tubeView.setLayoutParams(layoutParams);
        tubeView.setX(startPoint.x);
        tubeView.setY(startPoint.y);
        this.tubeView = tubeView;
        containerView.addView(tubeView);
    }

    /**
     * slot counts from the bottom, and y grows by (3 - slot) steps of stepY + ballSize. For
     * example, with ballSize 40 and stepY 10, slot 0 sits 150 below slot 3.
     */
    public final Point calculateBallStartPoint(int slot, double ballSize, double marginX,
                                               double topInset, double stepY) {
        return new Point((int)(startPoint.x + marginX),
                (int)(startPoint.y + topInset + (3 - slot) * (stepY + ballSize)));
    }

    /**
     * An empty tube takes any ball and a full one takes none. Otherwise it takes only a ball whose
     * id matches the top ball. Example: with ids 3 and 5 and 5 on top, it accepts id 5 and rejects
     * id 3.
     */
    public final boolean canAddBall(Ball ball) {
        boolean result;
        if (!this.isEmpty()) {
            if (!this.isFull()) {
                Ball top = this.topBall();
                // topBall is non-null here because the tube is not empty, so -1 is never compared.
                int topId = top != null ? top.getId() : -1;
                result = topId == ball.getId();
            } else {
                result = false;
            }
        } else {
            result = true;
        }

        return result;
    }

    public final View getTubeView() {
        return tubeView;
    }

    public final void setTubeView(View tubeView) {
        this.tubeView = tubeView;
    }

    public final boolean isEmpty() {
        return this.balls.size() == 0;
    }

    /**
     * Capacity is MAX_COLORS. calculateBallStartPoint assumes four slots with its 3.
     */
    public final boolean isFull() {
        return this.balls.size() == MAX_COLORS;
    }

    /**
     * Compares every ball's id with the bottom ball's id. An empty tube counts as homogenous.
     */
    public final boolean isHomogenous() {
        if (this.balls.size() <= 0) {
            return true;
        }

        int firstBall = this.balls.get(0).getId();
        for (Ball ball : this.balls) {
            if (firstBall != ball.getId()) {
                return false;
            }
        }

        return true;
    }

    public final boolean isNotEmpty() {
        return this.balls.size() > 0;
    }

    public final boolean isNotFull() {
        return this.balls.size() < MAX_COLORS;
    }

    /**
     * An empty tube counts as solved. A non-empty one must be full and hold a single id, so three
     * balls of id 2 are not solved.
     */
    public final boolean isSolved() {
        boolean result;
        if (!this.isEmpty()) {
            result = this.isFull() && this.isHomogenous();
        } else {
            result = true;
        }

        return result;
    }

    public final Ball popBall() {
        if (this.balls.size() > 0) {
            return this.balls.remove(this.balls.size() - 1);
        } else {
            return null;
        }
    }

    public final boolean pushBall(Ball ball) {
        if (!canAddBall(ball)) {
            return false;
        } else {
            balls.add(ball);
            return true;
        }
    }

    /**
     * Adds without calling canAddBall, so neither the ball's id nor MAX_COLORS is checked, and it
     * returns true in every case.
     */
    public final boolean pushBallOnUndo(Ball ball) {
        balls.add(ball);
        return true;
    }

    public final Ball topBall() {
        if (balls.size() > 0) {
            return this.balls.get(this.balls.size() - 1);
        } else {
            return null;
        }
    }

    @Override
    @NonNull
    public final Tube clone() {
        // Each Ball is rebuilt from its id and masked flag, so the copy shares no Ball or list
        // with this tube. startPoint and tubeView stay unset.
        Tube tube = new Tube(id, new ArrayList<>());
        for (Ball ball : balls) {
            tube.balls.add(new Ball(ball.getId(), ball.isMasked()));
        }
        return tube;

    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
