/*
 * Static view animations for the home banner and player. Alpha fades are built on ObjectAnimator.
 * Each prepare* method puts a view in its start state (transparent and offset or shrunk), and the
 * matching animateIn* returns it to rest through the view's ViewPropertyAnimator. A height tween
 * drives the header, and a combined fade-and-rise drives the banner entrance. All but
 * fadeWithDuration run for DURATION, 300 ms. The shared isAnimating flag is raised by
 * animatePageIn, animateItemOut and animateBannerIn and lowered in each one's end callback.
 */
package com.torvonex.videoplayer.tv.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;

/**
 * The home banner's and player's view animations. isAnimating is true while a banner item, page or
 * header animation runs, so focus handling can wait for it.
 */
public final class AnimHelper {
    private static final long DURATION = 300;
    private static final float SLIDE_DISTANCE = 60f;
    private static final float POP_DISTANCE = 30f;
    private static final float SCALE_FROM = 0.9f;

    public static volatile boolean isAnimating;

    public interface AnimEndListener {
        void onAnimEnd();
    }

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    public interface AnimUpdateListener {
        void onAnimationUpdate(ValueAnimator valueAnimator);
    }

    public interface AnimStateListener {
        void onStart();

        void onEnd();
    }

    private AnimHelper() {
    }

    /**
     * With one value, the fade runs from the view's current alpha to that value. With two or more,
     * the values are keyframes passed through in order, as with 0.5f then 1f in animateBackground.
     */
    public static void applyAlpha(View view, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, values).setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public static void animateAlpha(View view, Animator.AnimatorListener listener, float from, float to) {
        applyAlpha(view, listener, from, to);
    }

    /** Fades after startDelay milliseconds. */
    public static void fadeAlpha(View view, int startDelay, float from, float to) {
        // The delay comes before the usual 300 ms fade, and no listener is attached.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(DURATION);
        animator.setStartDelay(startDelay);
        animator.start();
    }

    public static void fadeWithDuration(View view, int duration, float from, float to) {
        ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(duration).start();
    }

    public static void fadeWithCallback(View view, final AnimationEndListener listener, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(DURATION);
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }
            });
        }
        animator.start();
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
        // Visibility is set first so the fade can be seen. A fully opaque view is treated as not
        // yet shown and fades from 0. A partly faded one, for example at 0.4 midway through a
        // hide, continues from 0.4 to 1.
        fadeWithDuration(view, (int) DURATION, view.getAlpha() == 1f ? 0f : view.getAlpha(), 1f);
    }

    public static void hide(final View view) {
        // GONE is set only after the fade to 0 ends, so the view keeps its layout space while it
        // fades. Its alpha is left at 0, and show later starts from there.
        fadeWithCallback(view, () -> view.setVisibility(View.GONE), view.getAlpha(), 0f);
    }

    public static void prepareSlide(View view) {
        // Call this before the view is first drawn, then animateInSlide moves it 60 px left into
        // place while it fades in.
        view.setAlpha(0f);
        view.setTranslationX(SLIDE_DISTANCE);
    }

    public static void animateInSlide(View view) {
        view.animate().alpha(1f).translationX(0f).setDuration(DURATION).start();
    }

    public static void prepareScale(View view) {
        // Paired with animateInScale: the view starts transparent at 90% size and grows to full
        // size.
        view.setAlpha(0f);
        view.setScaleX(SCALE_FROM);
        view.setScaleY(SCALE_FROM);
    }

    public static void animateInScale(View view) {
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    public static void preparePop(View view) {
        // Paired with animateInPop: the view starts transparent, 30 px below its place.
        view.setAlpha(0f);
        view.setTranslationY(POP_DISTANCE);
    }

    public static void animateInPop(View view) {
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
    }

    public static void animateBackground(View view) {
        applyAlpha(view, null, 0.5f, 1f);
    }

    public static void animatePageIn(View view, final AnimEndListener listener) {
        // The flag is raised before the view is made transparent and is lowered only in the end
        // callback.
        isAnimating = true;
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        }).start();
    }

    public static void animateItemOut(View view, final AnimEndListener listener) {
        isAnimating = true;
        // The fade starts from the current alpha rather than 1, so a half-faded item simply
        // finishes fading.
        view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        }).start();
    }

    /** Animates a header between half and the full screen height, reporting each frame's height. */
    public static void animateHeaderHeight(boolean expand, final AnimUpdateListener listener) {
        // Resources.getSystem() gives the whole display's metrics without a Context. For example,
        // a 1080 px tall screen tweens between 540 and 1080, and each frame's Integer is read with
        // getAnimatedValue.
        int full = Resources.getSystem().getDisplayMetrics().heightPixels;
        int half = full / 2;
        ValueAnimator animator = expand ? ValueAnimator.ofInt(half, full) : ValueAnimator.ofInt(full, half);
        animator.setDuration(DURATION);
        // The listener must not be null, since this method reference dereferences it and throws
        // otherwise.
        animator.addUpdateListener(listener::onAnimationUpdate);
        animator.start();
    }

    public static void animateBannerIn(View view, final AnimStateListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, POP_DISTANCE, 0f));
        set.setDuration(DURATION);
        // isAnimating is raised when the set actually starts rather than at the call. The listener
        // is called without a null check, so one must be passed.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                listener.onEnd();
            }
        });
        set.start();
    }
}
