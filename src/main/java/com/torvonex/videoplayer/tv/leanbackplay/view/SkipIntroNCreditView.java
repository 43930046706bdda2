/*
 * A single text button that offers either "skip intro" or "skip credits", never both. showIntro
 * and showCredits each hide the other mode first, show the view and take focus. A click skips
 * whichever mode is visible and notifies the ActionListener. Skipping sets a dismissed flag that
 * blocks further show calls for that mode until resetDismissed clears it.
 */
package com.torvonex.videoplayer.tv.leanbackplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvonex.videoplayer.television.R;

public class SkipIntroNCreditView extends AppCompatTextView implements View.OnClickListener{
    /**
     * Visible flags record which mode the button currently stands for; dismissed flags make the
     * matching show method return early.
     */
    private boolean introVisible, introDismissed, creditsVisible, creditsDismissed;
    /**
     * Set by the mark methods on each show and cleared by the matching skip method.
     */
    private boolean introDisplayed, creditsDisplayed;
    /**
     * Must be set before a click arrives, since onClick calls it without a null check.
     */
    private ActionListener actionListener;

    public interface ActionListener {
        void onSkipIntro();
        void onSkipCredits();
    }

    public SkipIntroNCreditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkipIntroNCreditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        introVisible = false;
        introDismissed = false;
        creditsVisible = false;
        creditsDismissed = false;
        introDisplayed = false;
        creditsDisplayed = false;
        registerClickListener();
    }

    private void markIntroDisplayed() {
        if (!introDisplayed) {
            // The intro button has been shown at least once
            introDisplayed = true;
        }
    }

    private void hideIntro() {
        hide();
        introVisible = false;
    }

    private void hideCredits() {
        hide();
        creditsVisible = false;
    }

    private void registerClickListener(){
        setOnClickListener(this);
    }

    /**
     * GONE also removes the view from layout, not just from sight.
     */
    private void hide() { setVisibility(GONE); }

    /**
     * Focus is requested so a D-pad select hits the button immediately.
     */
    private void show() {
        setVisibility(VISIBLE);
        requestFocus();
    }

    private void markCreditsDisplayed() {
        if (!creditsDisplayed) {
            // The credits button has been shown at least once
            creditsDisplayed = true;
        }
    }

    public void skipCredits() {
        // Unlike hideAll, this also sets the dismissed flag, so later showCredits calls are
        // ignored.
        creditsDismissed = true;
        creditsDisplayed = false;
        hideCredits();
    }

    /**
     * Called from onClick, but also public so callers can skip without a click.
     */
    public void skipIntro() {
        introDismissed = true;
        introDisplayed = false;
        hideIntro();
    }

    /**
     * Dismissed flags are left alone, so a later showIntro or showCredits can still display the
     * button.
     */
    public void hideAll() {
        hideIntro();
        hideCredits();
    }

    @Override
    public void onClick(View v) {
        // Intro is checked first; since each show method hides the other mode, at most one visible
        // flag is true at a time.
        if(introVisible){
            skipIntro();
            actionListener.onSkipIntro();
        }
        else if(creditsVisible){
            skipCredits();
            actionListener.onSkipCredits();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * True when either mode is currently shown.
     */
    public boolean isSkipShowing(){
        return creditsVisible||introVisible;
    }

    /**
     * After this, both showIntro and showCredits can display the button again even if it was
     * skipped earlier.
     */
    public void resetDismissed() {
        creditsDismissed = false;
        introDismissed = false;
    }

    /**
     * The auto argument is not read by this method.
     */
    public void showCredits(boolean auto) {
        if (creditsDismissed)
            return;
        // Clears introVisible before the view is reused for credits, so a click skips credits
        // rather than the intro.
        hideIntro();
        creditsVisible       = true;
        show();
        setText(R.string.skip_credits);
        markCreditsDisplayed();
    }

    public void showIntro(boolean auto) {
        if (introDismissed)
            return;
        hideCredits();
        introVisible       = true;
        show();
        // Text is set on every call, because the same view alternates between the two labels.
        setText(getContext().getResources().getString(R.string.skip_intro));
        markIntroDisplayed();
    }

}
