/*
 * Bottom control panel for live TV playback, made of a play button, a progress bar, a row of
 * option views (live flag, program list, quality) and a vertical list of resource flows below
 * them. bindData fills the list and assigns recyclerView, so it must run before any focus search
 * reaches the list checks. focusSearch routes the D-pad by hand. Moving down from an option into
 * the list hides the controls and scrolls bottomLayout by a scaled 400, and moving up from the
 * list undoes both. Each target it picks is stored in lastFocusView for restoreFocus, while
 * bottomVisible, canShowPanel and hasData carry the panel state between calls.
 */
package com.torvonex.videoplayer.tv.playback.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.executor.AppExecutor;
import app.base.BaseActivity;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.view.VerticalRecyclerview;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;
import com.torvonex.videoplayer.tv.layout.TVTextView;

import app.flow.CardSpacing;
import app.flow.EdgeSpacingItemDecoration;
import app.flow.ResourceFlowBinder;

import app.media.info.CollectionUtils;

import java.util.Collections;
import java.util.List;

import app.widget.RecyclerScrollListener;

import me.drakeet.multitype.MultiTypeAdapter;

import shelf.ShelfListener;

import app.glide.ScreenScaler;

/**
 * Live Video
 */
public class LiveVideoPlayerBottomView extends TVLinearLayout implements RecyclerScrollListener {

    /**
     * Null until the first bindData call, which looks it up inside bottomLayout.
     */
    private VerticalRecyclerview recyclerView;
    private View playButton;
    private View progressBar;
    private View qualityButton;
    private TextView qualityText;

    private MultiTypeAdapter adapter;
    private ResourceFlowBinder flowAdapter;
    private Context context;
    /**
     * The view most recently chosen by focusSearch or set from outside. It starts as the play
     * button, and restoreFocus requests focus on it again.
     */
    private View lastFocusView;

    private View seekLayout;
    private View operateLayout;
    private View bottomLayout;
    private View bottomRootLayout;
    private View progListView;
    private View liveFlagView;
    /**
     * Cleared by bindData when the list is null or empty, and set again when a later call binds data.
     * While false, pressing down on an option view keeps focus where it is.
     */
    private boolean hasData = true;
    /**
     * True while bottomLayout is not shifted for the list. It becomes false after the scaled +400
     * scroll made on entering the list, and each scroll back checks it so the shift is undone only
     * once.
     */
    private boolean bottomVisible = true;
    /**
     * Cleared when focus enters the list. While false, showControls does nothing, and only
     * setCanShowedPanelView sets it back to true.
     */
    private boolean canShowPanel = true;
    /**
     * Guards the one-time decoration and the scaled -450 shift in bindData, so rebinding does not
     * add them again.
     */
    private boolean edgeSpacingApplied = false;

    public LiveVideoPlayerBottomView(Context context,
                                     @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Inflates into this view. The play button is found under bottomRootLayout, and every
        // other control is found under bottomLayout.
        View.inflate(context, R.layout.live_player_bottom_view, this);
        bottomLayout = findViewById(R.id.live_bottom);
        bottomRootLayout = findViewById(R.id.live_bottomRoot);
        seekLayout = bottomLayout.findViewById(R.id.live_seek_layout);
        progressBar = bottomLayout.findViewById(R.id.live_play_progress_bar);
        operateLayout = bottomLayout.findViewById(R.id.live_operate_layout);
        playButton = bottomRootLayout.findViewById(R.id.live_play_bt);
        qualityButton = bottomLayout.findViewById(R.id.live_play_quality);
        qualityText = bottomLayout.findViewById(R.id.live_quality_text);
        progListView = bottomLayout.findViewById(R.id.live_prog_list);
        liveFlagView = bottomLayout.findViewById(R.id.exo_live_flag);

        this.context = context;
        lastFocusView = playButton;

    }

    /**
     * Whether the view is one of the option items.
     */
    private boolean isOptionView(View view) {
        // focusSearch uses this check, together with an instanceof LinearLayout test, to decide
        // when a down press leaves the options for the list.
        return view.getId() == R.id.live_play_quality
                || view.getId() == R.id.live_prog_list
                || view.getId() == R.id.exo_live_flag;
    }

    /**
     * Restore bottom position.
     */
    public void restoreBottomPosition() {
        if (!bottomVisible) {
            // Applies the opposite sign to the +400 scroll made in focusSearch. Because of the
            // flag, a second call does nothing.
            bottomLayout.scrollBy(0, ScreenScaler.scale(-400));
            bottomVisible = true;
        }
    }

    /**
     * Set the quality level.
     */
    public void setQualityText(final int quality) {
        // The text is set inside the executor callback's onFinished, and the exception argument is
        // ignored. The quality number is turned into a string and passed as the format argument of
        // play_quality_value.
        AppExecutor.execute(new AppExecutor.Callback() {
            @Override
            public void onFinished(Exception exception) {
                qualityText.setText(String.format(getResources().getString(R.string.play_quality_value), String.valueOf(quality)));
            }
        });
    }

    /**
     * Hide quality button.
     */
    public void hideQualityButton() {
        // Because of GONE, the visibility checks in focusSearch skip the quality button when
        // routing left or right.
        qualityButton.setVisibility(GONE);
    }

    @SuppressLint("WrongConstant")
    public void bindData(BaseActivity baseActivity, List<OnlineResource> resources, ShelfListener shelfListener) {
        recyclerView = bottomLayout.findViewById(R.id.live_play_recycler_view);

        // A null or empty list hides the list but keeps its space, and it blocks down moves from
        // the options through hasData.
        if (CollectionUtils.isEmpty(resources)) {
            recyclerView.setVisibility(View.INVISIBLE);
            hasData = false;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            hasData = true;
        }

        // A new adapter is built on every call, even for an empty list.
        adapter = new MultiTypeAdapter(resources);

        recyclerView.setFocusLeft(ScreenScaler.scale(58));
        // This view is the listener here, and its onVisibilityChanged callback is empty.
        recyclerView.setLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        List decorations = Collections.singletonList(CardSpacing.createNarrowSpacing(baseActivity));
        int offset = ScreenScaler.scale(58);

        flowAdapter = new ResourceFlowBinder(
                baseActivity,
                null,
                baseActivity.getPageInfo(),
                true,
                shelfListener);
        flowAdapter.setDecorations(decorations);
        flowAdapter.setOffset(offset);

        // Only ResourceFlow items have a binder, so the list expects its elements to be
        // ResourceFlow.
        adapter.register(ResourceFlow.class, flowAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // This initial -450 scaled shift is separate from the ±400 toggle tracked by
        // bottomVisible. It is applied only on the first bindData call.
        if (!edgeSpacingApplied) {
            // RecyclerView keeps every decoration it is given, so the flag prevents a second call
            // from stacking another one.
            recyclerView.addItemDecoration(
                    new EdgeSpacingItemDecoration(0, 0, 0, 0, 0, 0, 0, ScreenScaler.scale(720)));
            bottomLayout.scrollBy(0, ScreenScaler.scale(-450));
            edgeSpacingApplied = true;
        }
    }

    /**
     * Returns the next focus target and records it in lastFocusView. Explicit routes among the
     * controls are checked first, then the moves into and out of the list, then the default
     * search. A route whose target is not visible either keeps focus on the current view or falls
     * through to the later rules.
     */
    @Nullable
    @Override
    public View focusSearch(View focused,
                            int direction) {

        // Left from play goes to the visible progress bar; otherwise focus stays on play.
        if (focused.getId() == R.id.live_play_bt && direction == View.FOCUS_LEFT) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                lastFocusView = progressBar;
                return progressBar;
            }
            lastFocusView = playButton;
            return playButton;

        } else if (focused.getId() == R.id.live_play_bt && direction == View.FOCUS_RIGHT) {
            // Right from play tries, in order, the progress bar, then the program list, then
            // quality, and otherwise stays on play.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                lastFocusView = progressBar;
                return progressBar;
            } else if (progListView != null && progListView.getVisibility() == View.VISIBLE) {
                lastFocusView = progListView;
                return progListView;
            } else if (qualityButton != null && qualityButton.getVisibility() == View.VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            }

            lastFocusView = playButton;
            return playButton;

        } else if (focused.getId() == R.id.live_prog_list && direction == View.FOCUS_RIGHT) {
            // If quality is hidden, this falls through to the generic rules below.
            if (qualityButton != null && qualityButton.getVisibility() == View.VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            }
        } else if (focused.getId() == R.id.live_prog_list && direction == View.FOCUS_LEFT) {
            if (liveFlagView != null && liveFlagView.getVisibility() == View.VISIBLE) {
                lastFocusView = liveFlagView;
                return lastFocusView;
            }

        } else if (focused.getId() == R.id.exo_live_flag && direction == View.FOCUS_RIGHT) {
            if (progListView != null && progListView.getVisibility() == View.VISIBLE) {
                 lastFocusView = progListView;
                return progListView;
            } else if (qualityButton != null && qualityButton.getVisibility() == View.VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            }
            // Focus stays on the live flag, and lastFocusView records it.
            lastFocusView = focused;
            return focused;

        } else if (focused.getId() == R.id.live_play_quality && direction == View.FOCUS_LEFT) {
            if (progListView != null && progListView.getVisibility() == View.VISIBLE) {
                lastFocusView = progListView;
                return lastFocusView;
            } else if (liveFlagView != null && liveFlagView.getVisibility() == View.VISIBLE) {
                lastFocusView = liveFlagView;
                return lastFocusView;
            }
            // Focus stays on quality, and lastFocusView records it.
            lastFocusView = focused;
            return focused;

        } else if (focused.getId() == R.id.live_play_progress_bar && direction == View.FOCUS_UP) {
            if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
                lastFocusView = playButton;
                return lastFocusView;
            }
        } else if (focused.getId() == R.id.live_play_progress_bar && direction == View.FOCUS_DOWN) {
            // Down from the progress bar goes to the live flag when it is visible; otherwise the
            // default search decides.
            if (liveFlagView != null && liveFlagView.getVisibility() == View.VISIBLE) {
                lastFocusView = liveFlagView;
                return lastFocusView;
            }
        }

        if (focused instanceof ImageView
                && focused.getId() == R.id.live_play_bt
                && direction == View.FOCUS_DOWN) {
            // Focus is requested here, and the progress bar is also returned as the result.
            progressBar.requestFocus();
            lastFocusView = progressBar;
            return lastFocusView;
        }

        if (focused instanceof LinearLayout && isOptionView(focused) && direction == View.FOCUS_DOWN) {
            // With no list data there is nowhere to go below, so focus stays on the option.
            if (!hasData) {
                return focused;
            }

            // Clear views above the recycler view.
            seekLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            // The flag makes the scaled +400 scroll happen once, even when down is pressed again
            // from another option.
            if (bottomVisible) {
                bottomLayout.scrollBy(0, ScreenScaler.scale(400));
                bottomVisible = false;
            }

            operateLayout.setVisibility(View.INVISIBLE);
            // Keeps showControls from bringing back the hidden controls while the list has focus.
            canShowPanel = false;
            lastFocusView = recyclerView;
            return lastFocusView;
        }

        // Reverses the move into the list and lands on the live flag. This scroll checks
        // bottomVisible, so it only undoes the +400 applied on the way in.
        if (recyclerView.hasFocus() && direction == View.FOCUS_UP) {
            // Show the full window view.
            seekLayout.setVisibility(View.VISIBLE);
            operateLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(VISIBLE);
            // Focus is moved to the live flag directly as well as returned. canShowPanel stays
            // false here, so showControls remains blocked until setCanShowedPanelView is called.
            liveFlagView.requestFocus();

            if (!bottomVisible) {
                bottomLayout.scrollBy(0, ScreenScaler.scale(-400));
            }
            bottomVisible = true;
            lastFocusView = liveFlagView;
            return lastFocusView;
        }

        // At this level a down press inside the list keeps the current view, so focus cannot leave
        // the list downward.
        if (recyclerView.hasFocus() && direction == View.FOCUS_DOWN) {
            return focused;
        }

        // A TVTextView going down jumps to the list without the hiding and scrolling done for
        // option views.
        if (focused instanceof TVTextView && direction == View.FOCUS_DOWN) {
            lastFocusView = recyclerView;
            return lastFocusView;
        }

        // When the default search finds nothing, focus stays where it is and that view is
        // recorded.
        View nextView = super.focusSearch(focused, direction);
        if (nextView == null) {
            lastFocusView = focused;
            return focused;
        }

        lastFocusView = nextView;
        return lastFocusView;
    }

    public void restoreFocus() {
        if (lastFocusView != null) {
            lastFocusView.requestFocus();
        }
    }

    public void focusPlayButton() {
        if (playButton == null) {
            return;
        }
        // Makes the play button visible before focusing it, because focusSearch can leave it
        // INVISIBLE after a move into the list.
        playButton.setVisibility(View.VISIBLE);
        lastFocusView = playButton;
        lastFocusView.requestFocus();
    }

    public void showControls() {
        if (!canShowPanel) {
            return;
        }

        // The visibility checks only avoid redundant setVisibility calls, and the play button is
        // always set to visible.
        if (seekLayout.getVisibility() != VISIBLE) {
            seekLayout.setVisibility(VISIBLE);
        }

        if (operateLayout.getVisibility() != VISIBLE) {
            operateLayout.setVisibility(VISIBLE);
        }

        playButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    public void setCanShowedPanelView(boolean canShowed) {
        this.canShowPanel = canShowed;
    }

    public void setLastFocusView(View lastFocusView) {
        this.lastFocusView = lastFocusView;
    }

    @Override
    public void onVisibilityChanged(boolean loadMore, RecyclerView rv) {
    }
}
