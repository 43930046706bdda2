/*
 * A TV playback bottom panel holding a seek bar, a play button, an operate row (quality, subtitle,
 * next, from beginning), a vertical list of flows and an optional horizontal season strip.
 * initViews finds the fixed views; setData must run before list navigation because it assigns the
 * two recycler views and builds their adapters. The focusSearch override drives D-pad moves. Going
 * down from an operate button scrolls bottomLayout, hides the top rows and focuses the list, and
 * the up branches and scrollBackUp undo that scroll. The scrolled flag keeps the two scroll
 * directions paired. Most branches record their target in lastFocusView so requestLastFocus can
 * restore it. Picking a season replaces item 0 of the list and refreshes the adapter, fetching the
 * season over the network when it has no resources yet.
 */
package com.torvonex.videoplayer.tv.playback.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import app.base.BaseActivity;
import app.media.info.CollectionUtils;
import com.torvonex.videoplayer.tv.common.NetworkUtils;
import com.torvonex.videoplayer.tv.common.task.BackgroundTask;
import com.torvonex.videoplayer.tv.home.FlowAdapter;
import com.torvonex.videoplayer.tv.home.ResourceConverter;
import ui.search.SpacingItemDecoration;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.view.OnLoadMoreListener;
import com.torvonex.videoplayer.tv.home.view.VerticalRecyclerview;
import com.torvonex.videoplayer.tv.layout.LayoutUtils;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;
import com.torvonex.videoplayer.tv.layout.TVRecyclerView;
import com.torvonex.videoplayer.tv.layout.TVTextView;
import com.torvonex.videoplayer.tv.player.adapter.SeasonAdapter;
import com.torvonex.videoplayer.tv.player.core.VideoPlayer;
import com.torvonex.videoplayer.tv.player.core.control.PlayerControl;
import com.torvonex.videoplayer.tv.player.data.PlayCallback;
import com.torvonex.videoplayer.tv.player.data.PlayData;
import com.torvonex.videoplayer.tv.utils.PlayerSettings;
import com.torvonex.videoplayer.tv.utils.StringUtils;

import me.drakeet.multitype.MultiTypeAdapter;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerBottomView extends TVLinearLayout implements OnLoadMoreListener {

    /**
     * Assigned in setPlayer by casting the PlayerControl it receives.
     */
    public VideoPlayer player;

    private Context context;

    private View seekBar;

    private TVRecyclerView seasonRecyclerView;

    private SeasonAdapter seasonAdapter;

    private VerticalRecyclerview playRecyclerView;

    private View playButton;

    private View fromBeginningButton;

    private View bottomLayout;

    private View bottomRootView;

    private View seekLayout;

    private View operateLayout;

    private View qualityButton;

    private View subtitleButton;

    private View nextButton;

    /**
     * Starts at the play button and is rewritten by most focusSearch branches; requestLastFocus
     * returns focus here.
     */
    private View lastFocusView;

    private TextView qualityText;

    /**
     * Filled from playData in setData. Positions reported by the season adapter index into this
     * list.
     */
    private List<OnlineResource> seasons;

    /**
     * When visible, up from the seek bar and down from the play button move focus here, and those
     * moves do not update lastFocusView.
     */
    private SkipView skipView;

    private MultiTypeAdapter adapter;

    private FlowAdapter flowAdapter;

    /**
     * True while bottomLayout sits in its upper position. The downward list move sets it false
     * after scrolling, and each scroll back sets it true.
     */
    private boolean scrolled = true;

    /**
     * Index last reported by the list's item change listener. The season strip belongs to index 0.
     */
    private int seasonIndex = 0;

    /**
     * Cleared when focus enters the list, which makes showControls a no-op. Only
     * setCanShowedPanelView sets it true again.
     */
    private boolean canShowPanel = true;

    /**
     * Set only when setData finds more than one season.
     */
    private boolean hasSeasons = false;

    // 选集、相关视频 是否有item
    private boolean hasItems = true;

    /**
     * Shows the season strip only while the first list item is current, and only when seasons
     * exist. Any other index hides it.
     */
    private VerticalRecyclerview.ItemChangeListener itemChangeListener =
            new VerticalRecyclerview.ItemChangeListener() {
                @Override
                public void onItemChanged(int index) {
                    seasonIndex = index;

                    if (index == 0) {
                        if (hasSeasons) {
                            seasonRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        seasonRecyclerView.setVisibility(View.GONE);
                    }
                }
            };

    /**
     * initViews needs the inflated layout, so it runs right after the super constructor.
     */
    public VideoPlayerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Gets the holder that the strip's Z returns for the selected position and paints its title
     * with the focused colour and background. If Z returns no holder, nothing changes.
     */
    private void updateSeasonSelection() {
        if (seasonRecyclerView == null || seasonAdapter == null) {
            return;
        }

        SeasonAdapter.SeasonViewHolder sv =
                (SeasonAdapter.SeasonViewHolder) seasonRecyclerView.Z(seasonAdapter.getSelectedPosition());
        if (sv != null) {
            sv.titleView.setTextColor(context.getResources().getColor(R.color.blu_button_color));
            sv.titleView.setBackgroundResource(R.drawable.shape_season_focused);
        }
    }

    /**
     * The play button is looked up under bottomRootView, and the remaining views under
     * bottomLayout. The list and the season strip are not looked up here; setData does that.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.player_bottom_view, this);

        bottomLayout = findViewById(R.id.bottom);

        bottomRootView = findViewById(R.id.bottomRoot);

        seekLayout = bottomLayout.findViewById(R.id.seek_layout);

        seekBar = bottomLayout.findViewById(R.id.play_progress_bar);

        operateLayout = bottomLayout.findViewById(R.id.operate_layout);

        playButton = bottomRootView.findViewById(R.id.play_bt);

        subtitleButton = bottomLayout.findViewById(R.id.play_subtitle);

        qualityButton = bottomLayout.findViewById(R.id.play_quality);

        qualityText = bottomLayout.findViewById(R.id.quality_text);

        nextButton = bottomLayout.findViewById(R.id.play_next);

        fromBeginningButton = bottomLayout.findViewById(R.id.play_from_begining);

        this.context = context;

        lastFocusView = playButton;

    }

    /**
     * These four IDs form the operate row. Down from any of them leads into the list in
     * focusSearch.
     */
    private boolean isOperateButton(View v) {
        return
                v.getId() == R.id.play_quality ||
                        v.getId() == R.id.play_subtitle ||
                        v.getId() == R.id.play_next ||
                        v.getId() == R.id.play_from_begining;
    }

    @Override
    public void onLoadMore(boolean isRefresh, RecyclerView recyclerView) {
    }

    /**
     * Fetches the season's JSON in the background and parses it into a ResourceFlow. Its resources
     * and next token are copied into seasons.get(toLoadIndex), and that season replaces item 0 of
     * dataList. A null response, an exception or malformed JSON leaves everything unchanged.
     */
    private void loadSeasonFlow(final String refreshUrl, final List dataList, final int toLoadIndex) {

        //请求接口
        BackgroundTask.execute(new BackgroundTask.TaskCallback() {

            private String json;

            @Override
            public void doInBackground() {
                // Runs off the main thread; only the JSON string is kept for onPostExecute.
                json = NetworkUtils.get(refreshUrl);
            }

            @Override
            public void onPostExecute(Exception e) {
                if (e != null || json == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(json);
                    ResourceFlow resourceFlow = (ResourceFlow) OnlineResource.from(obj);
                    SeasonResourceFlow currentSeason = (SeasonResourceFlow) seasons.get(toLoadIndex);
                    // The season object itself is filled in, so selecting it again later finds a
                    // non-empty resource list and skips the network.
                    currentSeason.setResourceList(resourceFlow.getResourceList());
                    currentSeason.setNextToken(resourceFlow.getNextToken());

                    //先把原来的季数据移除
                    dataList.remove(0);

                    dataList.add(0, currentSeason);

                    refreshAdapter(dataList);
                } catch (JSONException exception) {

                }
            }
        });

    }

    private void refreshAdapter(List dataList) {
        adapter.I(dataList);
        adapter.h();
    }


    //焦点移动处理
    @Override
    public View focusSearch(View focused, int direction) {
        // Branches are tried in order and the first match returns. Left or right from the play
        // button prefers a visible seek bar. Right then falls back to quality, then subtitle, and
        // otherwise stays on the play button.
        if (focused.getId() == R.id.play_bt && direction == FOCUS_LEFT) {
            if (seekBar != null && seekBar.getVisibility() == VISIBLE) {
                lastFocusView = seekBar;
                return seekBar;
            }
            lastFocusView = playButton;
            return playButton;
        } else if (focused.getId() == R.id.play_bt && direction == FOCUS_RIGHT) {
            if (seekBar != null && seekBar.getVisibility() == VISIBLE) {
                lastFocusView = seekBar;
                return seekBar;
            } else if (qualityButton != null && qualityButton.getVisibility() == VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            } else if (subtitleButton != null && subtitleButton.getVisibility() == VISIBLE) {
                lastFocusView = subtitleButton;
                return subtitleButton;
            } else {
                lastFocusView = playButton;
                return playButton;
            }
        } else if (focused.getId() == R.id.play_next && direction == FOCUS_RIGHT) {
            // If from-beginning is hidden, this branch returns nothing and the default search at
            // the end decides.
            if (fromBeginningButton != null && fromBeginningButton.getVisibility() == VISIBLE) {
                lastFocusView = fromBeginningButton;
                return fromBeginningButton;
            }

        } else if (focused.getId() == R.id.play_next && direction == FOCUS_LEFT) {
            // Left from next walks back to subtitle, then quality; if neither is visible, the
            // default search decides.
            if (subtitleButton != null && subtitleButton.getVisibility() == VISIBLE) {
                lastFocusView = subtitleButton;
                return subtitleButton;
            } else if (qualityButton != null && qualityButton.getVisibility() == VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            }
        } else if (focused.getId() == R.id.play_quality && direction == FOCUS_RIGHT) {

            // Right from quality tries subtitle, next and from-beginning in that order, and keeps
            // focus in place if none is visible.
            if (subtitleButton.getVisibility() == VISIBLE) {
                lastFocusView = subtitleButton;
                return subtitleButton;
            } else if (nextButton != null && nextButton.getVisibility() == VISIBLE) {
                lastFocusView = nextButton;
                return nextButton;
            } else if (fromBeginningButton != null && fromBeginningButton.getVisibility() == VISIBLE) {
                lastFocusView = fromBeginningButton;
                return fromBeginningButton;
            } else {
                lastFocusView = focused;
                return focused;
            }
        } else if (focused.getId() == R.id.play_from_begining && direction == FOCUS_LEFT) {
            // Left from from-beginning walks back through next, subtitle and quality, and
            // otherwise stays.
            if (nextButton != null && nextButton.getVisibility() == VISIBLE) {
                lastFocusView = nextButton;
                return nextButton;
            } else if (subtitleButton != null && subtitleButton.getVisibility() == VISIBLE) {
                lastFocusView = subtitleButton;
                return subtitleButton;
            } else if (qualityButton != null && qualityButton.getVisibility() == VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            } else {
                lastFocusView = focused;
                return focused;
            }

        } else if (focused.getId() == R.id.play_subtitle && direction == FOCUS_RIGHT) {
            // In the fallback, lastFocusView is set to subtitleButton, which is the focused view
            // in this branch.
            if (nextButton != null && nextButton.getVisibility() == VISIBLE) {
                lastFocusView = nextButton;
                return nextButton;
            } else if (fromBeginningButton != null && fromBeginningButton.getVisibility() == VISIBLE) {
                lastFocusView = fromBeginningButton;
                return fromBeginningButton;
            } else {
                lastFocusView = subtitleButton;
                return focused;
            }
        } else if (focused.getId() == R.id.play_subtitle && direction == FOCUS_LEFT) {
            // Left from subtitle skips the seek bar: it goes to quality, else to the play button.
            if (qualityButton != null && qualityButton.getVisibility() == VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            } else {
                lastFocusView = playButton;
                return playButton;
            }
        } else if (focused.getId() == R.id.play_progress_bar && direction == FOCUS_UP) {
            // If the skip view is hidden, the default search handles up from the seek bar.
            if (skipView != null && skipView.getVisibility() == View.VISIBLE) {
                return skipView;
            }
        } else if (focused.getId() == R.id.play_progress_bar && direction == FOCUS_DOWN) {
            // If quality is hidden, the default search handles down from the seek bar.
            if (qualityButton != null && qualityButton.getVisibility() == VISIBLE) {
                lastFocusView = qualityButton;
                return qualityButton;
            }

        } else if (focused instanceof ImageView && focused.getId() == R.id.play_bt && direction == FOCUS_DOWN) {
            // Earlier branches only match the play button for left and right, so down from it
            // reaches here. A hidden skip view sends focus to the seek bar, which is requested
            // directly as well as returned.
            if (skipView != null && skipView.getVisibility() == VISIBLE) {
                return skipView;
            } else {
                seekBar.requestFocus();
                lastFocusView = seekBar;
                return seekBar;
            }
        } else if (focused instanceof LinearLayout && isOperateButton(focused) && direction == FOCUS_DOWN) {
            // With no list items, focus stays on the operate row. Otherwise the top rows are
            // hidden and bottomLayout is scrolled once, by scale(360) when seasons exist or
            // scale(400) when not. The scroll-back paths use the same seasons test with the
            // negated values, so the offsets cancel.
            if (!hasItems) {
                return focused;
            }
            seekLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(INVISIBLE);

            if (scrolled) {
                if (!CollectionUtils.isEmpty(seasons)) {
                    bottomLayout.scrollBy(0, LayoutUtils.scale(360));
                } else {
                    bottomLayout.scrollBy(0, LayoutUtils.scale(400));
                }

                scrolled = false;
            }

            operateLayout.setVisibility(View.INVISIBLE);
            if (hasSeasons && seasonIndex == 0) {
                seasonRecyclerView.setVisibility(VISIBLE);
            }

            // Keeps showControls from bringing the top rows back while the list is in view.
            canShowPanel = false;

            lastFocusView = playRecyclerView;

            return playRecyclerView;
        } else if (
                playRecyclerView.hasFocus()
                        &&
                        direction == FOCUS_UP
        ) {
            // Up from the list goes to the season strip when seasons exist. Otherwise it restores
            // the top rows and scrolls back.
            TextView selectedSeason = null;

            if (!hasSeasons) {
                seekLayout.setVisibility(View.VISIBLE);
                operateLayout.setVisibility(VISIBLE);
                playButton.setVisibility(VISIBLE);
                // Quality is preferred when visible; otherwise the play button is always shown
                // just above.
                View target = qualityButton.getVisibility() == VISIBLE ? qualityButton : playButton;
                target.requestFocus();

                if (!CollectionUtils.isEmpty(seasons)) {
                    // This scroll back is not gated on scrolled, unlike scrollBackUp.
                    bottomLayout.scrollBy(0, LayoutUtils.scale(-360));
                } else {
                    bottomLayout.scrollBy(0, LayoutUtils.scale(-400));
                }

                scrolled = true;
                seasonRecyclerView.setVisibility(GONE);
                lastFocusView = target;
                return target;

            } else {
                // Targets the selected season's title; if Z gives no holder for that position, the
                // strip itself is returned.
                SeasonAdapter.SeasonViewHolder sv =
                        (SeasonAdapter.SeasonViewHolder) seasonRecyclerView.Z(seasonAdapter.getSelectedPosition());

                if (sv != null) {
                    selectedSeason = sv.titleView;
                } else {
                    lastFocusView = seasonRecyclerView;
                    return seasonRecyclerView;
                }
                lastFocusView = selectedSeason;
                return selectedSeason;
            }

        } else if (
                playRecyclerView.hasFocus()
                        &&
                        direction == FOCUS_DOWN
        ) {
            // Any downward search while the list holds focus returns the focused view, so focus
            // never leaves the list downward through this method.
            return focused;
        } else if (
                seasonRecyclerView.hasFocus()
                        &&
                        direction == FOCUS_UP
        ) {
            //回到最上面

            seekLayout.setVisibility(View.VISIBLE);
            // Up from the season strip restores the top rows and play button and undoes the list
            // scroll with the same seasons-based amount.
            operateLayout.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            playButton.requestFocus();

            if (!CollectionUtils.isEmpty(seasons)) {
                bottomLayout.scrollBy(0, LayoutUtils.scale(-360));
            } else {
                bottomLayout.scrollBy(0, LayoutUtils.scale(-400));
            }

            scrolled = true;

            seasonRecyclerView.setVisibility(GONE);

            // Re-applies the highlight to the chosen season after the strip is hidden.
            updateSeasonSelection();

            lastFocusView = playButton;
            return playButton;
        } else if (
                focused instanceof TVTextView
                        &&
                        direction == FOCUS_DOWN
        ) {

            // Reached by any TVTextView not caught above, such as a season title. It re-highlights
            // the selected season and enters the list.
            updateSeasonSelection();

            lastFocusView = playRecyclerView;

            return playRecyclerView;

        }


        // If the default search finds nothing, focus stays on the current view rather than
        // returning null.
        View view = super.focusSearch(focused, direction);

        if (view == null) {
            lastFocusView = focused;
            return focused;
        } else {
            lastFocusView = view;
            return view;
        }

    }

    public View getPlaybtn() {
        return playButton;
    }

    public View getSeekBar() {
        return seekBar;
    }

    /**
     * Undoes the list scroll only if it is still applied; it does not restore the rows hidden by
     * the downward move.
     */
    public void scrollBackUp() {
        if (!scrolled) {
            if (!CollectionUtils.isEmpty(seasons)) {
                bottomLayout.scrollBy(0, LayoutUtils.scale(-360));
            } else {
                bottomLayout.scrollBy(0, LayoutUtils.scale(-400));
            }
            scrolled = true;
        }
    }

    public boolean isPlayListFocused() {

        if (playRecyclerView != null) {
            return playRecyclerView.hasFocus();
        }

        return false;
    }

    /**
     * The callback has no background step; onPostExecute applies the text. A stored quality
     * setting takes precedence over currentQuality, so a setting of "720" shows 720 whatever is
     * passed, and an empty setting shows currentQuality.
     */
    public void updateQualityText(final int currentQuality) {
        BackgroundTask.execute(new BackgroundTask.ErrorCallback() {

            @Override
            public void onPostExecute(final Exception error) {
                int quality =
                        StringUtils.isEmpty(PlayerSettings.getVideoQuality())
                                ? currentQuality
                                : Integer.parseInt(PlayerSettings.getVideoQuality());

                qualityText.setText(String.format(getResources().getString(R.string.play_quality_value), String.valueOf(quality)));
            }
        });
    }

    public void hideQualityButton() {
        qualityButton.setVisibility(GONE);
    }

    public void hideSeasonRecycler() {
        if (seasonRecyclerView != null) {
            seasonRecyclerView.setVisibility(GONE);
        }
    }

    public void hideSubtitleButton() {
        subtitleButton.setVisibility(GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before any navigation that touches the list or the strip, which are assigned here.
     * The items list is edited in place and kept: the adapter, the season swaps and loadSeasonFlow
     * all mutate it, always at index 0.
     */
    @SuppressLint("WrongConstant")
    public void setData(
            final BaseActivity activity,
            List items,
            PlayData playData,
            PlayCallback callback,
            Boolean trailer
    ) {
        playRecyclerView =
                (VerticalRecyclerview) bottomLayout.findViewById(R.id.play_recycler_view);

        // hasItems false makes down from the operate row keep focus in place.
        if (CollectionUtils.isEmpty(items)) {
            playRecyclerView.setVisibility(INVISIBLE);

            hasItems = false;
        }

        // Drops every item that is not a SeasonResourceFlow. The i-- revisits the slot the next
        // item shifted into; for example, [Season, A, B] becomes [Season].
        if (trailer) {
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (!(o instanceof SeasonResourceFlow)) {
                    items.remove(i);
                    i--;
                }
            }
        }

        adapter = new MultiTypeAdapter(items);

        seasonRecyclerView = (TVRecyclerView) bottomLayout.findViewById(R.id.season_recycler);

        playRecyclerView.setFocusLeft(LayoutUtils.scale(58));

        playRecyclerView.setLoadMoreListener(this);

        playRecyclerView.setItemChangeListener(itemChangeListener);

        playRecyclerView.setAdapter(adapter);

        // A one-element list built from the activity, handed to flowAdapter as its extra items.
        final List initList =
                Collections.singletonList(ResourceConverter.convert(activity));

        final int FLOAT_PX_58_DP = LayoutUtils.scale(58);

        // With play data the flow adapter gets the episodes title string; without it, the other
        // constructor is used with true.
        if (playData != null) {
            flowAdapter =
                    new FlowAdapter(
                            activity,
                            null,
                            activity.getSource(),
                            context.getResources().getString(R.string.play_video_episodes),
                            callback
                    );

        } else {
            flowAdapter =
                    new FlowAdapter(
                            activity,
                            null,
                            activity.getSource(),
                            true,
                            callback
                    );
        }

        flowAdapter.setExtraItems(initList);

        flowAdapter.setLeftOffset(FLOAT_PX_58_DP);

        adapter.G(ResourceFlow.class, flowAdapter);

        playRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(
                0, 0,
                0, 0,
                0, 0,
                0, LayoutUtils.scale(720)
        );
        playRecyclerView.i(itemDecoration);

        // Applied on every call, so calling setData repeatedly accumulates this offset.
        bottomLayout.scrollBy(0, LayoutUtils.scale(-450));

        if (playData != null) {
            seasons = playData.getSeasons();

            // With fewer than two seasons this returns before hasSeasons is set, so the strip gets
            // no adapter and the downward list move never shows it.
            if (CollectionUtils.isEmpty(seasons) || seasons.size() <= 1) {
                return;
            }

            // The first list item is cast to a season and located in seasons to give the adapter
            // its starting selection.
            SeasonResourceFlow seasonResourceFlow = (SeasonResourceFlow) items.get(0);

            int positionOfCurrentSeasonInList = seasons.indexOf(seasonResourceFlow);

            hasSeasons = true;

            seasonRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            seasonAdapter = new SeasonAdapter(activity, seasons, positionOfCurrentSeasonInList);

            seasonAdapter.setSeasonClickListener(
                    new SeasonAdapter.SeasonClickListener() {

                        @Override
                        public void onSeasonSelected(View view, boolean hasFocus, int position) {
                            // Clears the old selection's highlight when a different season is
                            // chosen, as long as Z still returns its holder.
                            if (seasonAdapter.getSelectedPosition() != position) {
                                SeasonAdapter.SeasonViewHolder sv =
                                        (SeasonAdapter.SeasonViewHolder) seasonRecyclerView.Z(seasonAdapter.getSelectedPosition());
                                if (sv != null) {
                                    sv.titleView.setBackgroundResource(R.drawable.shape_season);
                                    sv.titleView.setTextColor(getResources().getColor(R.color.white));
                                }
                            }

                            OnlineResource selectedSeason = seasons.get(position);
                            ResourceFlow flow = (ResourceFlow) selectedSeason;

                            // A season without loaded resources is fetched from its refresh URL.
                            // Otherwise it replaces item 0 directly and the adapter is refreshed.
                            if (CollectionUtils.isEmpty(flow.getResourceList())) {
                                final String refreshUrl = flow.getRefreshUrl();

                                loadSeasonFlow(refreshUrl, items, position);
                            } else {
                                items.remove(0);

                                items.add(0, flow);

                                refreshAdapter(items);
                            }
                        }
                    }
            );

            seasonRecyclerView.setAdapter(seasonAdapter);
        } else {
            seasonRecyclerView.setVisibility(GONE);
        }
    }

    public void setCanShowedPanelView(boolean canShowPanel) {
        this.canShowPanel = canShowPanel;
    }

    public void setLastFocusView(View v) {
        lastFocusView = v;
    }

    /**
     * A null control is ignored; any other value must be a VideoPlayer, or the cast throws.
     */
    public void setPlayer(PlayerControl playerControl) {
        if (playerControl == null) {
            return;
        }

        this.player = (VideoPlayer) playerControl;
    }

    public void setSkipView(SkipView skipView) {
        this.skipView = skipView;
    }

    /**
     * Restores the target recorded by focusSearch or setLastFocusView, if any.
     */
    public void requestLastFocus() {
        if (lastFocusView != null) {
            lastFocusView.requestFocus();
        }
    }

    /**
     * Shows the play button and records it before focusing, so requestLastFocus later returns
     * here.
     */
    public void focusPlayButton() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            lastFocusView = playButton;
            playButton.requestFocus();
        }
    }

    /**
     * Uses a non-short-circuit OR, so both hasFocus calls run; the result is true when either the
     * list or the strip holds focus.
     */
    public boolean isSeasonPanelFocused() {
        return
                playRecyclerView != null &&
                        seasonRecyclerView != null &&
                        (
                                playRecyclerView.hasFocus()
                                |
                                seasonRecyclerView.hasFocus()
                        );
    }

    /**
     * Does nothing while focus is in the list (canShowPanel false), and does not scroll
     * bottomLayout back.
     */
    public void showControls() {
        if (!canShowPanel) {
            return;
        }

        if (seekLayout.getVisibility() != View.VISIBLE) {
            seekLayout.setVisibility(View.VISIBLE);
        }

        if (operateLayout.getVisibility() != View.VISIBLE) {
            operateLayout.setVisibility(View.VISIBLE);
        }

        playButton.setVisibility(VISIBLE);
    }

    public void showSubtitleButton() {
        subtitleButton.setVisibility(VISIBLE);
    }
}
