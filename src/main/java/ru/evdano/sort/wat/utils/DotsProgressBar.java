/*
 * Draws a row of dots with one highlighted and bounces the highlight from end to end. A Handler
 * repeatedly runs DotsAnimationTask, which moves currentDot by direction, reverses at either end
 * and calls invalidate so onDraw repaints. onMeasure stores viewWidth and viewHeight, which onDraw
 * uses to centre the row, so drawing depends on a prior measure pass.
 */
package ru.evdano.sort.wat.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import ru.evdano.sort.R;

/**
 * Indicates the process of loading
 */
public final class DotsProgressBar extends View {

    public float dotRadius;

    public final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Handler handler = new Handler();
    public final int dotSpacing = 4; // Distance between dots

    public int dotsCount = 3;
    public int currentDot;
    public int direction = 1; // 1 = вправо, -1 = влево
    public int viewWidth;
    public int viewHeight;

    public final DotsAnimationTask animationTask = new DotsAnimationTask(this);

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * @param context activity
     * Initialize paint
     */
    public final void init(Context context) {
        dotRadius = context.getResources().getDimension(R.dimen.padding_5);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(context.getResources().getColor(R.color.button_color));

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x33000000);

        restartAnimation();
    }

    /**
     * Start the animation
     */
    public final void restartAnimation() {
        // Starting at -1 makes the next step with direction 1 land on dot 0; direction is not
        // reset, so with -1 the task reaches -2 and wraps to dot 1.
        currentDot = -1;
        // Dropping any pending run first keeps a single loop; attaching after init would otherwise
        // start a second chain at double speed.
        handler.removeCallbacks(animationTask);
        handler.post(animationTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With 3 dots, radius 5 and spacing 4: 3*10 + 2*4 = 38.
        float totalWidth = dotsCount * dotRadius * 2f + (dotsCount - 1) * dotSpacing;
        // Centre of the first dot, one radius in from the row's left edge.
        float startX = (viewWidth - totalWidth) / 2f + dotRadius;
        // Integer division, so an odd height like 11 puts the centre at 5.
        float centerY = viewHeight / 2;

        for (int i = 0; i < dotsCount; i++) {
            if (i == currentDot) {
                canvas.drawCircle(startX, centerY, dotRadius, activePaint);
            } else {
                canvas.drawCircle(startX, centerY, dotRadius, inactivePaint);
            }
            startX += dotRadius * 2f + dotSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cast applies to dotRadius alone, so 5.6 becomes 5 and the height is 10 plus padding.
        viewHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Set the dots count
     * @param dotsCount count of the indicator of loading
     */
    public final void setDotsCount(int dotsCount) {
        // Nothing is redrawn here; the new count shows on the task's next invalidate.
        this.dotsCount = dotsCount;
    }
}
