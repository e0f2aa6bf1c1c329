package ru.evdano.sort.wat.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ru.evdano.sort.R;

/**
 * Progress bar that draws a text label over itself
 */
public final class TextProgressBar extends ProgressBar {
    public String text;
    public final Paint paint;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default label until setText replaces it.
        this.text = getResources().getString(R.string.loader);
        this.paint = new Paint();
        this.paint.setColor(context.getResources().getColor(R.color.button_color));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.text_18));
        // The typeface is loaded from assets again on every draw.
        paint.setTypeface(FontLoader.INSTANCE.loadTypeface(getContext()));
        paint.getTextBounds(text, 0, text.length(), rect);
        int x = (getWidth() / 2) - rect.centerX();
        // Bounds are relative to the baseline, so centerY is negative. Example: top -20, bottom 4,
        // height 100 gives y = 50 + 8 = 58.
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.paint);
    }

    /**
     * Set new text for the loader
     * @param text loading string
     */
    public final synchronized void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Set the text color for the loader
     * @param color color value
     */
    public final void setTextColor(int color) {
        this.paint.setColor(color);
        this.invalidate();
    }

}
