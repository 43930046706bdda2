/*
 * Static helpers that animate views: fades, a banner that slides and fades in or out, card-row
 * entry and exit, and an int height animation reported frame by frame to the caller. Most runs
 * last 500ms and report to a listener when they start or end. Some animations set shared static
 * flags (isSliding, isHiding, isFading) so callers can tell whether a banner slide, a hide fade or
 * a flagged fade is in progress. cancelFadeOut works with fadeOutAndHide through skipHideEnd, and
 * heightAnimator blocks a second height animation while one runs. slideOutThenHide chains two
 * animations: the cards slide out, then hideSlideDown fades the banner. The short methods at the
 * end delegate to the others under different names.
 */
package app.util3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.torvonex.videoplayer.television.R;

import app.glide.ScreenScaler;
import app.media.info.AppContextHolder;

/**
 * All members are static, so every flag below is one value for the whole process, shared by all
 * views and screens that call these helpers.
 */
public class AnimUtils {
    /**
     * Property names that ObjectAnimator maps onto the View setters setAlpha, setTranslationX and
     * setTranslationY.
     */
    private static final String ANIM_ALPHA = "alpha";
    private static final String ANIM_TRANSLATE_X = "translationX";
    private static final String ANIM_TRANSLATE_Y = "translationY";

    public static boolean isAnimating;

    /**
     * Reference to any running height animation.
     * Used to prevent multiple concurrent animations.
     */
    private static ValueAnimator heightAnimator;

    /**
     * Set while a banner slide animation is running.
     */
    public static boolean isSliding = false;

    /**
     * Set while a flagged view is fading out.
     */
    public static boolean isFading = false;

    /**
     * True from the start of a fadeOutAndHide fade until its end callback, and reset by its repeat
     * callback. cancelFadeOut acts only while it is set.
     */
    public static boolean isHiding = false;

    /**
     * Set by cancelFadeOut so that the next end callback of a fadeOutAndHide fade still hides the
     * view but skips the caller's listener. That callback clears it again.
     */
    public static boolean skipHideEnd = false;

    /**
     * Animation listener interface.
     * Simple callback for animation completion.
     */
    public interface AnimEndListener {
        void onEnd();
    }

    /**
     * Update listener interface.
     * Called on each animation frame.
     */
    public interface AnimUpdateListener {
        void onUpdate(ValueAnimator animation);
    }

    /**
     * Show/hide listener interface.
     * Called at animation start and end.
     */
    public interface ShowHideListener {
        void onStart();
        void onEnd();
    }

    /**
     * Cancels active height animation and removes listeners.
     */
    public static void cancelHeightAnimation() {
        // Removing the update listeners stops frames reaching the caller's AnimUpdateListener.
        // Nulling the field lets animateBannerHeight start a new animator even if the old one is
        // still running.
        if (heightAnimator != null) {
            heightAnimator.removeAllUpdateListeners();
            heightAnimator = null;
        }
    }

    /**
     * Fades in a view from 0 → 1 in 500ms.
     */
    public static void fadeInShow(View view, AnimEndListener listener) {
        // The view is forced fully transparent first, so the fade always runs from 0 even if the
        // view was partly visible. VISIBLE is set only once the animation starts, so a GONE view
        // appears at alpha 0.
        view.setAlpha(0f);

        // view.animate() returns the view's own ViewPropertyAnimator, and setListener replaces any
        // listener set on it earlier, including one from an earlier fadeInShow on the same view.
        view.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                });
    }

    /**
     * Fade-out animation.
     */
    public static void fadeOutAndHide(View view, AnimEndListener listener) {
        // This uses the older view Animation, which changes only how the view is drawn, not its
        // alpha property. The view is therefore hidden through visibility when the fade ends, not
        // left at alpha 0.
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isHiding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility is changed before the skip check, so a fade stopped by cancelFadeOut
                // still leaves the view GONE. Only the listener call is skipped.
                view.setVisibility(View.GONE);

                if (skipHideEnd) {
                    skipHideEnd = false; // reset flag
                    isHiding = false;
                    return; // skip the end callback
                }

                if (listener != null) listener.onEnd();
                isHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                isHiding=false;
            }
        });

        view.startAnimation(fadeOut);
    }

    /**
     * Does nothing unless isHiding is set. skipHideEnd is set before the animation is cleared, so
     * the end callback that follows already sees it and returns early.
     */
    public static void cancelFadeOut(View view) {
        if (isHiding && view != null) {
            skipHideEnd = true;
            view.clearAnimation();  // Stop animation safely
        }
    }

    /**
     * Slides the banner up and fades it out together over 500ms. For example, if
     * banner_show_height is 300px, translationY runs from 0 to -300 while alpha runs from 1 to 0.
     * isSliding stays true from start until end or cancel. An Animator end callback also follows a
     * cancel, so listener.onEnd runs in both cases.
     */
    public static void hideBanner(View banner, ShowHideListener listener) {
        ObjectAnimator translateUp = ObjectAnimator.ofFloat(
                banner,
                ANIM_TRANSLATE_Y,
                0f,
                -banner.getResources().getDimensionPixelSize(R.dimen.banner_show_height)
        );
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(
                banner,
                ANIM_ALPHA,
                1f,
                0f
        );

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(translateUp, fadeOut);
        // A duration set on the AnimatorSet overrides the durations of its child animators, so
        // both parts run for exactly 500ms.
        animSet.setDuration(500);

        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isSliding = true;
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isSliding = false;
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override public void onAnimationCancel(Animator animation) { isSliding = false; }
            @Override public void onAnimationRepeat(Animator animation) {isSliding = false;}
        });

        animSet.start();
    }
    /**
     * Fades the banner out while sliding it down.
     */
    private static void hideSlideDown(View banner, ShowHideListener listener) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(
                banner,
                ANIM_ALPHA,
                1f,
                0f
        );
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(
                banner,
                ANIM_TRANSLATE_Y,
                0f,
                ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_20px)
        );
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(fadeOut, slideDown);
        animSet.setDuration(500);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    /**
     * Entry animation, 500ms. The banner fades from 0 to 1 while rising from the scaled 20px
     * offset to 0, and the card container slides in from the left, from minus the scaled 80px
     * dimension to 0. The listener sees one start and one end for all three.
     */
    public static void showCards(View banner, View cardContainer, ShowHideListener listener) {

        ObjectAnimator fadeInShowSlide = ObjectAnimator.ofFloat(
                banner,
                ANIM_ALPHA,
                0f,
                1f
        );

        ObjectAnimator slideUpShowFade = ObjectAnimator.ofFloat(
                banner,
                ANIM_TRANSLATE_Y,
                ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_20px),
                0f
        );

        ObjectAnimator leftToRight = ObjectAnimator.ofFloat(
                cardContainer,
                ANIM_TRANSLATE_X,
                -ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_80px),
                0f
        );

        AnimatorSet cardAnimSet = new AnimatorSet();
        cardAnimSet.playTogether(fadeInShowSlide, slideUpShowFade, leftToRight);
        cardAnimSet.setDuration(500);

        cardAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        cardAnimSet.start();
    }

    /**
     * Two-step exit. The card container slides left by the scaled 80px dimension over 500ms, and
     * its end callback then starts hideSlideDown on the banner. listener.onStart fires at the
     * first step and listener.onEnd only after the second, about 1000ms in total.
     */
    public static void slideOutThenHide(View banner, View cardContainer, ShowHideListener listener) {

        ObjectAnimator slideOut = ObjectAnimator.ofFloat(
                cardContainer,
                ANIM_TRANSLATE_X,
                0f,
                -ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_80px)
        );
        slideOut.setDuration(500);

        slideOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End callbacks also fire after a cancel, so the banner fade-down still runs if
                // the slide is cancelled.
                hideSlideDown(banner,listener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        slideOut.start();
    }

    /**
     * Animates the view's alpha through the given values.
     */
    public static void animateAlpha(View view, int duration, float... alpha){
        // With one value the animation runs from the view's current alpha to that value. With
        // several, the first is the start and the rest are keyframes. For example, animateAlpha(v,
        // 200, 0.3f) moves from the current alpha to 0.3 in 200ms.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, ANIM_ALPHA, alpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.start();
    }

    public static void animateAlphaWithCallback(View view,
                                                AnimUtils.AnimEndListener listener,
                                                float... alpha) {

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, ANIM_ALPHA, alpha);
        // Unlike animateAlpha, the duration is fixed at 500ms, and the listener is called once the
        // last value is reached.
        alphaAnim.setDuration(500);

        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        alphaAnim.start();
    }

    public static void dimView(View view){
        // The start value is fixed at 1, so a view already dimmed jumps back to full opacity
        // before dimming to 0.5 over 300ms.
        ObjectAnimator dimAnimation = ObjectAnimator.ofFloat(view, ANIM_ALPHA, 1f, 0.5f);
        dimAnimation.setDuration(300);
        dimAnimation.start();
    }

    /**
     * Fades the flagged view from 1 to 0 over 500ms and keeps isFading true for the whole run. The
     * view is not hidden, only made transparent.
     */
    public static void fadeOutFlagged(View flagged, AnimEndListener listener)
    {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(
                flagged, ANIM_ALPHA, 1f, 0f);

        fadeOut.setDuration(500);

        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared in onAnimationEnd, which also runs after a cancel, so the flag does not
                // stay set when the fade is stopped early.
                isFading = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isFading = false;
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOut.start();
    }

    /**
     * Fade-in animation with delayed start.
     * Image fades from 0.5 → 1.0.
     */
    public static void fadeInDelayed(View view) {
        // The counterpart of dimView: it waits 150ms, then brings alpha from 0.5 to 1 over 300ms,
        // about 450ms from call to full opacity.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, ANIM_ALPHA, 0.5f, 1f);
        fadeIn.setDuration(300);
        fadeIn.setStartDelay(150);
        fadeIn.start();
    }

    /**
     * Fade-in animation with callback when finished.
     * Animates alpha from 0 → 1 for smooth appearance.
     */
    public static void fadeInWithCallback(View view, AnimEndListener listener) {
        // Always starts from 0, so calling it on a visible view makes it flash transparent before
        // fading back in.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, ANIM_ALPHA, 0f, 1f);
        fadeIn.setDuration(500);

        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onEnd();
            }
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });

        fadeIn.start();
    }

    /**
     * Animates banner height from hidden to shown or vice versa.
     */
    public static void animateBannerHeight(boolean show, AnimUpdateListener listener) {

        // Prevent overlapping height animations
        if (heightAnimator != null && heightAnimator.isRunning()) {
            // A call made while a height animation is running is ignored: its listener never gets
            // frames, and the running animation keeps its direction.
            return;
        }

        // Both heights are read from resources on each call, so they follow the current screen
        // density and configuration.
        final int hiddenHeight = AppContextHolder.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.banner_hidden_height);

        final int shownHeight = AppContextHolder.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.banner_show_height);

        // For example, with a hidden height of 100px and a shown height of 300px, show=true
        // animates the ints 100 up to 300 and show=false animates 300 down to 100.
        if (show) {
            heightAnimator = ValueAnimator.ofInt(hiddenHeight, shownHeight);
        } else {
            heightAnimator = ValueAnimator.ofInt(shownHeight, hiddenHeight);
        }

        heightAnimator.setDuration(500);

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener is not null-checked, so callers must pass one. Each frame delivers
                // the current height as the animator's Integer animated value.
                listener.onUpdate(animation);
            }
        });

        heightAnimator.start();
    }

    /**
     * Animate banner into visible state.
     */
    public static void showBanner(View banner, ShowHideListener listener) {
        // Mirror of hideBanner: translationY goes from minus banner_show_height to 0 while alpha
        // goes from 0 to 1 over 500ms, with the same isSliding handling.
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(
                banner,
                ANIM_TRANSLATE_Y,
                -banner.getResources().getDimensionPixelSize(R.dimen.banner_show_height),
                0f
        );
        // Fade in simultaneously
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(
                banner,
                ANIM_ALPHA,
                0f,
                1f
        );

        AnimatorSet set = new AnimatorSet();
        set.playTogether(slideDown, fadeIn);
        set.setDuration(500);

        set.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                isSliding = true;
                if (listener != null) {
                    listener.onStart();
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                isSliding = false;
                if (listener != null) {
                    listener.onEnd();
                }
            }
            @Override public void onAnimationCancel(Animator animation) { isSliding = false; }
            @Override public void onAnimationRepeat(Animator animation) { isSliding=false; }
        });

        set.start();
    }

    /**
     * Set by callers while their background is dimmed, so the dimming runs once until restored.
     */
    public static boolean isBusy;

    /** The banner show/hide listener under the name the home screen uses. */
    public interface AnimListener extends ShowHideListener {
    }

    /**
     * Only detaches the height animation. Other running animators keep going.
     */
    public static void release() {
        cancelHeightAnimation();
    }

    /**
     * Delegates to dimView, so the view ends at alpha 0.5, not fully transparent.
     */
    public static void fadeOut(View view) {
        dimView(view);
    }

    /**
     * Delegates to fadeInDelayed: a 150ms wait, then alpha from 0.5 to 1.
     */
    public static void fadeIn(View view) {
        fadeInDelayed(view);
    }

    public static void stopAnimation(View view) {
        cancelFadeOut(view);
    }

    public static void animateHeight(boolean show, AnimUpdateListener listener) {
        animateBannerHeight(show, listener);
    }

    public static void collapse(View banner, AnimListener listener) {
        hideBanner(banner, listener);
    }

    public static void expand(View banner, AnimListener listener) {
        showBanner(banner, listener);
    }
}
