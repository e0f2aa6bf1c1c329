/*
 * Plays a bounce animation on a view and reports its end through a Callback, and maps screen
 * density to a resource folder qualifier.
 */
package ru.evdano.sort.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ru.evdano.sort.R;
import ru.evdano.sort.wat.model.Callback;

public final class AnimationHelper {
    public static final AnimationHelper INSTANCE = new AnimationHelper();

    public final void startBounceAnimation(View view, Context context, Callback callback) {
        // A view not attached to a window gets no animation, and its callback is then never
        // called.
        if (view.isAttachedToWindow()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
            animation.setAnimationListener(new BounceAnimationListener(animation, callback));
            view.startAnimation(animation);
        }
    }

    public final String getDensityQualifier(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Density 240 and below maps to hdpi, up to 480 to xxhdpi, and above that to xxxhdpi, so a
        // 320 dpi screen gets "xxhdpi".
        if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    public static final class BounceAnimationListener implements Animation.AnimationListener {
        public final Animation animation;
        public final Callback callback;

        public BounceAnimationListener(Animation animation, Callback callback) {
            this.animation = animation;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Detaching the listener drops the animation's reference to this listener and its
            // callback before the callback runs.
            this.animation.setAnimationListener(null);
            callback.call();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
