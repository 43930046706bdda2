/*
 * Manages focus for a home tab that holds a banner, a vertical list and an empty-state panel. The
 * layout is focusable with descendants blocked. When it gains focus it unblocks them and passes
 * focus to the visible banner, otherwise to the empty panel's left button, otherwise to the list.
 * focusSearch then routes moves: left either moves between the empty-state buttons or clears focus
 * and reports to the FocusOutListener; up from the list reveals the banner with an animation; down
 * from the banner is held while animations run.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;
import com.torvonex.videoplayer.tv.layout.TVRelativeLayout;
import com.torvonex.videoplayer.tv.util.AnimHelper;
import com.torvonex.videoplayer.tv.util.TabFocusManager;

public class TabRootLayout extends TVRelativeLayout {
    private VerticalRecyclerview recyclerView;
    private TVBannerView bannerView;
    private TVLinearLayout videoInfoLayout;
    private ImageView cardMask;
    private ImageView bannerMask;
    private TrailerView trailerView;
    private ImageView backgroundImage;
    private TVRelativeLayout headDetailLayout;
    private TabFocusManager focusManager;
    private TextView emptyRightButton;
    private TextView emptyLeftButton;
    private LinearLayout emptyBgView;


    public enum AnimatorState {
        RUNNING, STOP
    }

    /**
     * This field is RUNNING only between the banner-in animation's start and end callbacks;
     * focusSearch reads it to hold focus in place.
     */
    public AnimatorState animatorState = AnimatorState.STOP;

    private FocusOutListener focusOutListener;

    public TabRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Blocks descendant focus after focus is lost.
     */
    private void onFocusLost() {
        Log.e("TabRootLayout", "focus lost.");
        // Re-blocking makes the next incoming focus land on the layout itself, so onFocusChanged
        // picks the child again.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    private void initView() {
        setFocusable(true);
        // The constructor calls this before any children are inflated, so the layout starts as a
        // single focus target.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Log.e("TabRootLayout", "focusSearch");
        View next = super.focusSearch(focused, direction);
        if (focused == null) return next;
        Log.e("TabRootLayout", "focusSearch1" + next);
        // Every left move is handled here, even when next is inside the layout. If the right empty
        // button has focus, the left one takes focus; otherwise the whole layout drops focus and
        // focusOutListener, which must be set, is notified. The background is shown in both cases,
        // and next is still returned.
        if (direction == FOCUS_LEFT) {
            Log.e("TabRootLayout", "LEFT_out");
            if (emptyRightButton != null
                    && emptyRightButton.hasFocus()
                    && emptyLeftButton != null) {
                emptyLeftButton.requestFocus();
            } else {
                clearFocus();
                focusOutListener.onFocusOut();
            }

            backgroundImage.setVisibility(VISIBLE);
        }
        // Up from the list holds focus while the banner animation runs; otherwise, if the banner
        // has a resourceFlow, the banner is revealed and returned as the target.
        if (direction == FOCUS_UP && recyclerView.hasFocus()) {
            if (animatorState == AnimatorState.RUNNING) {
                Log.e("TabRootLayout", "RUNNING");
                return focused;
            }
            if (bannerView.resourceFlow != null) {
                Log.e("TabRootLayout", "showBanner");
                showBanner();
                return bannerView;
            }
        }
        if (direction == FOCUS_DOWN) {
            //当前焦点在banner上，运动中
            if (bannerView.hasFocus()) {
                // Either this tab's own banner animation or any running AnimHelper animation keeps
                // focus on the banner.
                if (animatorState == AnimatorState.RUNNING || AnimHelper.isAnimating) {
                    Log.e("TabRootLayout", "FOCUS_DOWN_RUNNING");
                    return focused;
                }

            }
        }
        return next;
    }

    private void showBanner() {
        bannerView.setVisibility(VISIBLE);
        videoInfoLayout.setVisibility(INVISIBLE);
        // Each animation frame writes the animated height into the header's layout params;
        // setLayoutParams makes the header relayout at that height.
        AnimHelper.animateHeaderHeight(true, new AnimHelper.AnimUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) headDetailLayout.getLayoutParams();
                layoutParams1.height = height;
                headDetailLayout.setLayoutParams(layoutParams1);
            }
        });
        // The start and end callbacks bracket animatorState. When the animation ends, the banner
        // mask is visible, the card mask is gone and the background is at full alpha.
        AnimHelper.animateBannerIn(bannerView, new AnimHelper.AnimStateListener() {
            @Override
            public void onStart() {
                animatorState = AnimatorState.RUNNING;
            }

            @Override
            public void onEnd() {
                videoInfoLayout.setVisibility(INVISIBLE);
                bannerMask.setVisibility(VISIBLE);
                cardMask.setVisibility(GONE);
                bannerView.setVedioWH(trailerView);
                backgroundImage.setVisibility(VISIBLE);
                backgroundImage.setAlpha(1.0f);
                animatorState = AnimatorState.STOP;
            }

        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any of these may be null if the id is absent. Only the empty-state views are
        // null-checked later, and bannerView only in onFocusChanged.
        recyclerView = findViewById(R.id.recycler_view);
        bannerView = findViewById(R.id.banner);
        videoInfoLayout = findViewById(R.id.ll_vedio_info);
        cardMask = findViewById(R.id.mask_card);
        bannerMask = findViewById(R.id.mask_banner);
        trailerView = findViewById(R.id.trailerView);
        backgroundImage = findViewById(R.id.background_image);
        headDetailLayout = findViewById(R.id.rl_head_detail);
        emptyBgView = findViewById(R.id.empty_bg_view);
        emptyLeftButton = findViewById(R.id.empty_bg_btLeft);
        emptyRightButton = findViewById(R.id.empty_bg_btRight);
        focusManager = new TabFocusManager();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Clearing focus also re-blocks descendants, keeping the gain-focus routing in
        // onFocusChanged in effect.
        onFocusLost();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.e("TabRootLayout", "onFocusChanged：" + gainFocus);
        // The checks run in order of priority: a visible banner wins over a visible empty panel,
        // and the list is the fallback.
        if (gainFocus) {
            //获取焦点后，允许子View获取焦点
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            if (bannerView != null
                    && bannerView.getVisibility() == VISIBLE) {
                Log.e("TabRootLayout", "Visibility：" + bannerView.getVisibility());
                bannerView.requestFocus();
            } else if (emptyBgView != null
                    && emptyBgView.getVisibility() == VISIBLE
                    && emptyLeftButton != null) {
                Log.e("TabRootLayout", "empty_bg_view: ");
                emptyLeftButton.requestFocus();
            } else {
                Log.e("TabRootLayout", "recyclerView：");
                recyclerView.requestFocus();
            }
        }
    }

    public AnimatorState getAnimatorstate() {
        return animatorState;
    }

    public void setFocusOutListener(FocusOutListener focusOutListener) {
        this.focusOutListener = focusOutListener;
    }

    public interface FocusOutListener {
        void onFocusOut();
    }
}
