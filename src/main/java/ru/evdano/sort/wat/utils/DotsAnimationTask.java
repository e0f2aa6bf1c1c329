package ru.evdano.sort.wat.utils;

/**
 * Makes animation loop inside the DotsProgressBar
 */
public final class DotsAnimationTask implements Runnable {
    /**
     * The loop reads and writes this view's fields directly and keeps no state of its own.
     */
    public final DotsProgressBar progressBar;

    public DotsAnimationTask(DotsProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.currentDot += progressBar.direction;

        // Bounces at both ends without repeating the end dot: with 3 dots it shows 0,1,2,1,0,1.
        if (progressBar.currentDot < 0) {
            progressBar.currentDot = 1;
            progressBar.direction = 1;
        } else if (progressBar.currentDot > progressBar.dotsCount - 1) {
            // With a single dot there is no second dot, so it stays on 0.
            if (progressBar.dotsCount - 2 >= 0) {
                progressBar.currentDot = progressBar.dotsCount - 2;
                progressBar.direction = -1;
            } else {
                progressBar.currentDot = 0;
                progressBar.direction = 1;
            }
        }

        progressBar.invalidate();
        // Posts itself again, so the loop runs every 300 ms while the view is attached. Attaching
        // the view again restarts it.
        if (progressBar.isAttachedToWindow()) {
            progressBar.handler.postDelayed(this, 300L);
        }
    }
}
