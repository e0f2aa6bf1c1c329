/*
 * One ball: a colour id, a masked flag and, once placed, the view drawing it. addBallWithView
 * sizes, positions and attaches that view to the board layout, and getImageById turns the colour
 * id and masked flag into the drawable to show.
 */
package ru.evdano.sort.wat.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import ru.evdano.sort.R;

public final class Ball {
    private View ballView;
    private final int colorId;
    private boolean isMasked;

    /**
     * The view must already have layout params, which are changed in place. Both sides become the
     * tube width truncated to whole pixels, so 84.7 gives an 84 by 84 ball, and x and y are set
     * before the view is added.
     */
    public final void addBallWithView(View ballView, ViewGroup rootView, double tubeWidth, Point point) {
        ViewGroup.LayoutParams layoutParams = ballView.getLayoutParams();
        int size = (int) tubeWidth;
        layoutParams.height = layoutParams.width = size;
        ballView.setLayoutParams(layoutParams);
        this.ballView = ballView;
        ballView.setX((float) point.x);
        ballView.setY((float) point.y);
        rootView.addView(ballView);
    }

    /**
     * The masked drawable is used only when isHide is true and the ball is masked; otherwise the
     * colour id picks the drawable, e.g. 7 gives orange, and any id outside 0 to 16 gets the lime
     * default.
     */
    public final int getImageById(boolean isHide) {
        if (!isHide || !this.isMasked)
            switch (colorId) {
                default:
                    return R.drawable.lime_ball;
                case 15:
                    return R.drawable.olive_ball;
                case 14:
                    return R.drawable.maroon_ball;
                case 13:
                    return R.drawable.navyblue_ball;
                case 12:
                    return R.drawable.brown_ball;
                case 11:
                    return R.drawable.pink_ball;
                case 10:
                    return R.drawable.grey_ball;
                case 9:
                    return R.drawable.dark_green_ball;
                case 8:
                    return R.drawable.mint_ball;
                case 7:
                    return R.drawable.orange_ball;
                case 6:
                    return R.drawable.purple_ball;
                case 5:
                    return R.drawable.green_ball;
                case 4:
                    return R.drawable.magenta_ball;
                case 3:
                    return R.drawable.yellow_ball;
                case 2:
                    return R.drawable.cyan_ball;
                case 1:
                    return R.drawable.blue_ball;
                case 16:
                    return R.drawable.apricot_ball;
                case 0:
                    return R.drawable.red_ball;
            }
        return R.drawable.masked_ball;
    }

    public final View getBallView() {
        return this.ballView;
    }

    /**
     * Returns the colour id, same as getColorId.
     */
    public final int getId() {
        return this.colorId;
    }

    public final boolean isMasked() {
        return this.isMasked;
    }

    public final int getColorId() {
        return colorId;
    }

    public final void setBallView(View ballView) {
        this.ballView = ballView;
    }

    public final void setMasked(boolean isMasked) {
        this.isMasked = isMasked;
    }

    public Ball(int colorId, boolean isMasked) {
        this.colorId = colorId;
        this.isMasked = isMasked;
    }
}
