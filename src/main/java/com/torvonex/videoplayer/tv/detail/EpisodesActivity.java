/*
 * A TV screen that lists a show's episodes season by season. onCreate binds the views and reads
 * the "type" and "url" extras, and a DetailLoader fetches the show detail from them. On success,
 * the first item of the related collection becomes the season flow, and populateSeasons builds a
 * horizontal season row above a one-row episode list. Focusing a season shows its episodes if they
 * are loaded; otherwise they are fetched from its refresh URL through AppExecutor and stored in
 * seasonResources. Episode card callbacks and D-pad keys share currentSeasonIndex and
 * loadOnSeasonFocus with the season focus listener to decide what to reload and where focus goes.
 */
package com.torvonex.videoplayer.tv.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torvonex.videoplayer.television.R;
import app.base.BaseActivity;
import app.media.info.AppContextHolder;
import java.util.concurrent.CancellationException;
import app.media.info.CollectionUtils;
import app.media.info.ApiUtil;
import app.executor.AppExecutor;
import app.tv.bean.DetailLoader;
import app.tv.bean.ResourceDetail;
import com.torvonex.videoplayer.tv.detail.view.season.SeasonAdapter;
import ui.decoration.UniformSpacingDecoration;
import app.flow.ResourceFlowBinder;
import app.flow.ResourceFlowUtil;
import app.listener.ChangeListener;
import app.flow.CardBinder;
import app.flow.EvenSpacingItemDecoration;
import app.tracking.PlaybackParams;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.view.BlurringView;
import com.torvonex.videoplayer.tv.home.view.CardRecyclerView;
import com.torvonex.videoplayer.tv.home.view.VerticalRecyclerview;
import com.bumptech.glide.Glide;
import com.torvonex.videoplayer.tv.layout.LayoutUtils;
import com.torvonex.videoplayer.tv.layout.TVRecyclerView;
import com.torvonex.videoplayer.tv.layout.TVRelativeLayout;
import com.torvonex.videoplayer.tv.layout.TVTextView;
import com.torvonex.videoplayer.tv.retry.RetryActivity;
import com.torvonex.videoplayer.tv.retry.RetryListener;
import app.analytics2.AnalyticsEvents;
import util.crypto.NetworkUtil;
import app.util3.PosterImages;
import app.util3.ResourceUtils;
import app.util3.ToastUtils;

import me.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodesActivity extends BaseActivity implements ChangeListener {
    private static final String TAG = EpisodesActivity.class.getSimpleName();

    private BlurringView blurringView;
    /**
     * Position of the season that last took focus. A finished fetch compares its own index with
     * this one before showing results, and D-pad up sends focus back to this season.
     */
    private int currentSeasonIndex = 0;
    /**
     * One flow per season. It stays null until populateSeasons runs, and an entry is replaced in
     * place once its episodes have been fetched.
     */
    private List<OnlineResource> seasonResources;
    private ImageView backgroundImage;
    private VerticalRecyclerview episodesRecycler;
    private TVRecyclerView seasonRecycler;
    private TVRelativeLayout rootLayout;
    private TVTextView episodesCountText;
    private TVTextView episodeTitleText;
    private TVTextView episodeDescribeText;
    /**
     * onItemClick clears this flag; the season focus listener reads it and sets it back to true.
     */
    private boolean loadOnSeasonFocus = true;
    private SeasonAdapter seasonsAdapter;
    /**
     * Episode counts taken only from entries that are SeasonResourceFlow. They match season
     * positions only while every entry is of that type.
     */
    private List<Integer> seasonEpisodeCounts;
    /**
     * The show sent with the season-selected analytics event; while it is null, no event is sent.
     */
    private OnlineResource showResource;
    private String episodeLabel;
    private String backgroundUrl;
    /**
     * The first item taken out of the detail's related collection; it stays null when that
     * collection has fewer than two items.
     */
    private SeasonResourceFlow seasonFlow;
    private MultiTypeAdapter episodesAdapter;
    private DetailLoader detailLoader;
    public String detailType;
    public String detailUrl;
    private View seasonFocusView;
    private View episodesFocusView;
    public OnlineResource tvShow;
    public OnlineResource currentResource;
    /**
     * The episode fetch now in flight. It is cancelled before a new fetch is stored and again in
     * onDestroy.
     */
    AppExecutor.Callback pendingRequest;

    /**
     * Every 200 ms, focuses the root and then tries the episode list. While the list refuses focus
     * (for example, before its row is bound), it schedules itself again, so it keeps retrying
     * until the list accepts focus.
     */
    private void requestEpisodesFocus() {
        Log.d(TAG, "episodesFocus");
        new Handler().postDelayed(new Runnable() {
            public void run() {

                rootLayout.requestFocus();
                if (!episodesRecycler.requestFocus()) {
                    requestEpisodesFocus();
                }


            }
        }, 200);


    }


    /**
     * Both extras feed the DetailLoader built in loadTvShowDetail, so this must run before that
     * method. A missing extra leaves its field null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        detailType = intent.getStringExtra("type");
        detailUrl = intent.getStringExtra("url");
    }

    /**
     * The list holds one ResourceFlow row at a time, the selected season (see showSeasonEpisodes),
     * drawn by ResourceFlowBinder, whose card events come to this screen.
     */
    private void setupEpisodesList() {
        episodesAdapter = new MultiTypeAdapter();
        episodesRecycler.setAdapter(episodesAdapter);

        // The same scaled 102 inset is passed to setFocusLeft below.
        int offset = LayoutUtils.scale(102);
        // Passing this as the last argument makes card focus, click and flow events call back into
        // this activity's ChangeListener methods.
        ResourceFlowBinder flowAdapter = new ResourceFlowBinder(this, null, getPageInfo(), false, this);
        flowAdapter.setOffset(offset);


        // ResourceFlow is the only class registered, so every item given to episodesAdapter must
        // be a ResourceFlow.
        episodesAdapter.register(ResourceFlow.class, flowAdapter);

        episodesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        episodesRecycler.setFocusLeft(LayoutUtils.scale(102));
        EvenSpacingItemDecoration itemDecoration = new EvenSpacingItemDecoration(
                LayoutUtils.scale(0),
                0, 0, 0, 0, 0, 0, LayoutUtils.scale(30));
        episodesRecycler.addItemDecoration(itemDecoration);

    }

    /**
     * Must run after setContentView, since every lookup reads the inflated activity_episodes
     * layout.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.rootlayout);
        backgroundImage = findViewById(R.id.iv_background_image);
        seasonRecycler = findViewById(R.id.seasonRecycler);
        episodesRecycler = findViewById(R.id.episodesRecycler);
        episodesCountText = findViewById(R.id.tv_episodes);
        episodeTitleText = findViewById(R.id.tv_episodes_title);
        episodeDescribeText = findViewById(R.id.tv_episodes_describe);
        episodesCountText.setTypeface("Semibold");
        episodeDescribeText.setTypeface("Regular");
        episodeTitleText.setTypeface("Bold");
    }

    /**
     * Runs on D-pad down. If the focused view in the season row is a TextView, it gets the
     * focused-season background and blue text, so the season the episodes belong to stays marked
     * while focus moves down.
     */
    private void highlightSeasonFocus() {
        if (seasonRecycler != null) {
            seasonFocusView = seasonRecycler.findFocus();
            if (seasonFocusView != null && seasonFocusView instanceof TextView) {
                TextView textView = (TextView) seasonFocusView;
                textView.setBackgroundResource(R.drawable.shape_season_focused);
                textView.setTextColor(getResources().getColor(R.color.blu_button_color));
            }
        }
    }

    /**
     * When offline, it opens RetryActivity instead of fetching. Retry there calls fetchEpisodeFlow
     * with the same URL without checking the network again, and back closes this screen.
     */
    private void loadEpisodesWithRetry(final String url) {
        if (!NetworkUtil.isConnected(this)) {
            RetryActivity.start(this, new RetryListener() {
                @Override
                public void onRetry() {
                    fetchEpisodeFlow(url);
                }

                @Override
                public void onBackPressed() {
                    finish();
                }
            });
        } else {
            fetchEpisodeFlow(url);
        }
    }

    /**
     * The season index is copied when the fetch starts. Suppose index 1 is requested and the user
     * moves to index 2 before the reply arrives: index 1 is still replaced with the fetched flow,
     * but nothing is shown, because currentSeasonIndex is now 2.
     */
    private void fetchEpisodeFlow(final String url) {
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
        }

        final int seasonIndex = currentSeasonIndex;
        pendingRequest = new AppExecutor.Callback() {
            String json;

            @Override
            public void onPostExecute(Exception e) {
                // Stays null when getString threw in the background, and then nothing changes.
                if (json == null) {
                    return;
                }
                try {
                    // seasonIndex is taken when the fetch starts, so the flow goes into the
                    // season it was requested for.
                    ResourceFlow flow = (ResourceFlow) OnlineResource.from(new JSONObject(json));
                    // The fetched flow takes the old entry's name, so the season label keeps its
                    // text.
                    flow.setName(seasonResources.get(seasonIndex).getName());
                    // Removing and then adding at the same index keeps the list's size and the
                    // order of the other seasons.
                    seasonResources.remove(seasonIndex);
                    seasonResources.add(seasonIndex, flow);
                    if (seasonIndex == currentSeasonIndex) {
                        showSeasonEpisodes(seasonIndex);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void doInBackground() {
                try {
                    // Runs on AppExecutor's background side; any exception is printed and leaves
                    // json null.
                    json = ApiUtil.getString(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        AppExecutor.execute(pendingRequest);
    }

    /**
     * Scrolls the season row by the view's screen x minus dimens_102px, so the focused season
     * lands at that left inset. For example, with x = 500 and an inset of 102, the row scrolls by
     * 398; a view left of the inset gives a negative value and scrolls back.
     */
    private void scrollSeasonToView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int leftMargin = location[0] - LayoutUtils.getDimension(AppContextHolder.getAppContext(), R.dimen.dimens_102px);
        seasonRecycler.smoothScrollBy(leftMargin, 0);
    }

    private void loadTvShowDetail() {
        detailLoader = new DetailLoader(detailType, detailUrl);
        // The listener is attached before start is called, so no callback can be missed.
        detailLoader.setListener(new DetailLoader.DetailLoaderListener() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(int statusCode, Throwable error) {
                // A CancellationException is ignored; any other failure shows a toast and closes the
                // screen.
                if (!(error instanceof CancellationException)) {
                    ToastUtils.show(R.string.no_episode);
                    finish();
                }

            }

            @Override
            public void onSuccess(boolean loadFromDatabase, OnlineResource response) {
                currentResource = response;
                if (currentResource instanceof ResourceDetail) {
                    ResourceDetail tvShowDetail = (ResourceDetail) response;
                    tvShow = tvShowDetail.getTvShow();
                    ResourceCollection seasonsCollection = tvShowDetail.getRelatedFlow();
                    // More than one item is required. With a single item, nothing is removed,
                    // seasonFlow stays null, and populateSeasons closes the screen. The first item
                    // must be a SeasonResourceFlow or the cast throws, and remove(0) also takes it
                    // out of the collection's list.
                    if (seasonsCollection != null && seasonsCollection.getResourceList() != null && seasonsCollection.getResourceList().size() > 1) {
                        seasonFlow = (SeasonResourceFlow) seasonsCollection.getResourceList().remove(0);
                    }
                    if (tvShow != null) {
                        episodeLabel = ResourceUtils.getEpisodeCountText(tvShow);
                        // backgroundUrl is the poster URL loaded by loadBackground; without tvShow it
                        // stays null.
                        backgroundUrl = PosterImages.getBackgroundUrl(EpisodesActivity.this, tvShow);
                        showResource = tvShow;
                    }
                }
                // Runs even when the response is not a ResourceDetail; seasonFlow then stays null
                // and the screen closes.
                populateSeasons();
            }
        });

        if (!NetworkUtil.isConnected(this)) {
            ToastUtils.show(R.string.no_episode);
            finish();
        } else {
            detailLoader.start();
        }

    }

    /**
     * blurringView is looked up here, not in bindViews, and is only pointed at backgroundImage
     * after the image is ready. Both listener callbacks return false, which leaves Glide's normal
     * handling in place, so the loaded drawable still goes into backgroundImage.
     */
    private void loadBackground() {
        blurringView = findViewById(R.id.blurringView);
        int width = LayoutUtils.getDimension(this, R.dimen.card_background_width);
        int height = LayoutUtils.getDimension(this, R.dimen.card_background_height);
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.image_bg_color)
                .override(width, height);
        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(backgroundUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        blurringView.setBlurredView(backgroundImage);
                        blurringView.invalidate();
                        return false;
                    }
                })
                .into(backgroundImage);
    }

    /**
     * An empty or missing season flow closes the screen. The season row is wired first, then the
     * episode list, background and focus; showSeasonEpisodes needs episodesAdapter, which
     * setupEpisodesList creates.
     */
    private void populateSeasons() {
        if (seasonFlow == null || seasonFlow.getResourceList().size() == 0) {
            ToastUtils.show(R.string.no_episode);
            finish();
            return;
        }
        // From here on, seasonResources is non-null, which onKeyDown and the focus listener rely
        // on.
        seasonResources = seasonFlow.getResourceList();
        updateEpisodeCounts(seasonResources);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        seasonRecycler.setLayoutManager(layoutManager);
        seasonsAdapter = new SeasonAdapter(this, seasonResources);
        seasonRecycler.setAdapter(seasonsAdapter);
        UniformSpacingDecoration itemDecoration = new UniformSpacingDecoration();
        seasonRecycler.addItemDecoration(itemDecoration);
        seasonsAdapter.setOnFocusListener(new SeasonAdapter.OnFocusListener() {
            @Override
            public void onFocusChanged(View view, boolean focus, final int position) {
                // loadOnSeasonFocus true means focus moved between seasons, so that season's
                // episodes are loaded. After an episode card had focus it is false: the first
                // season focus only resets it and keeps the episodes shown.
                if (focus) {
                    scrollSeasonToView(view);
                    currentSeasonIndex = position;
                    if (showResource != null) {
                        AnalyticsEvents.sendSeasonSelected(position + 1, showResource.getId());
                    }

                    // With one season, the buttons are never recoloured. With several, every bound
                    // holder is first reset to the plain style and then the focused one is made
                    // blue. findViewHolderForAdapterPosition returns null for positions not laid
                    // out, so off-screen seasons are skipped.
                    if (seasonResources.size() != 1) {
                        int count = seasonRecycler.getAdapter().getItemCount();
                        for (int i = 0; i < count; i++) {
                            SeasonAdapter.ViewHolder holder = (SeasonAdapter.ViewHolder) seasonRecycler.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                holder.textView.setBackgroundResource(R.drawable.shape_season);
                                holder.textView.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                        SeasonAdapter.ViewHolder holder = (SeasonAdapter.ViewHolder) seasonRecycler.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            holder.textView.setBackgroundResource(R.drawable.shape_blu);
                            holder.textView.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                    if (loadOnSeasonFocus) {
                        // A non-empty list means this season's episodes are already loaded. They
                        // are shown on the next loop turn, not during the focus callback.
                        if (((ResourceFlow) seasonResources.get(position)).getResourceList().size() != 0) {
                            showSeasonEpisodesDelayed(position);
                        } else {
                            // This entry is read again from seasonFlow's own list. Only when it is
                            // empty there too are the episodes fetched from the season's refresh
                            // URL.
                            ResourceFlow flow = (ResourceFlow) seasonFlow.getResourceList().get(position);
                            if (flow.getResourceList().size() == 0) {
                                String url = ((ResourceFlow) seasonResources.get(position)).getRefreshUrl();
                                loadEpisodesWithRetry(url);
                            } else {
                                showSeasonEpisodes(position);
                            }
                        }
                        // For example, a count of 10 shows "10 Episodes". The count list must have
                        // an entry at this position or get throws.
                        episodesCountText.setText(seasonEpisodeCounts.get(position) + " Episodes");
                    } else {
                        loadOnSeasonFocus = true;
                    }
                    // Title and description stay hidden after any season gets focus, until an
                    // episode card takes focus again.
                    episodeTitleText.setVisibility(View.GONE);
                    episodeDescribeText.setVisibility(View.GONE);
                }
                // This runs on focus loss too. With one season the row becomes unfocusable, so
                // focus stays in the episode list.
                if (seasonResources.size() == 1) {
                    seasonRecycler.setFocusable(false);
                }

            }
        });

        setupEpisodesList();
        loadBackground();
        requestEpisodesFocus();

    }


    /**
     * Posting with a 0 ms delay on the current thread's looper runs the list swap after the
     * current focus callback returns.
     */
    private void showSeasonEpisodesDelayed(final int position) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showSeasonEpisodes(position);
            }
        }, 0);
    }

    /**
     * Collects getCount from each SeasonResourceFlow entry and skips any other type. The header
     * shows the first season's count at once, for example "8 Episodes". If no entry matched, the
     * header text is left untouched.
     */
    private void updateEpisodeCounts(List<OnlineResource> seasonResources) {
        seasonEpisodeCounts = new ArrayList<>();
        for (int i = 0; i < seasonResources.size(); i++) {
            if (seasonResources.get(i) instanceof SeasonResourceFlow) {
                SeasonResourceFlow season = (SeasonResourceFlow) seasonResources.get(i);
                seasonEpisodeCounts.add(season.getCount());
            }

        }
        if (seasonEpisodeCounts.size() != 0) {
            episodesCountText.setText(seasonEpisodeCounts.get(0) + " Episodes");
        }

    }

    /**
     * The range from position to position + 1 keeps only one season. Position 2 shows just the
     * third flow, so position must be below the list size or subList throws. notifyItemChanged(0)
     * rebinds the single row.
     */
    private void showSeasonEpisodes(int position) {
        episodesAdapter.setItems(seasonFlow.getResourceList().subList(position, position + 1));
        episodesAdapter.notifyItemChanged(0);
    }

    @Override
    public void onItemPlay(OnlineResource flow, OnlineResource item, int type, PlaybackParams fromStack) {
        ResourceUtils.getSeasonText(item);
    }

    /**
     * Hides the tv_num label and iv_mongolia view that onItemClick (a card taking focus) shows;
     * every card layout needs both views or this throws.
     */
    @Override
    public void onItemFocusLost(int position, View itemView, PlaybackParams fromStack) {
        TextView text = itemView.findViewById(R.id.tv_num);
        ImageView mongoliaImg = itemView.findViewById(R.id.iv_mongolia);
        text.setVisibility(View.GONE);
        mongoliaImg.setVisibility(View.GONE);
    }

    /**
     * Fills the title and description and clears loadOnSeasonFocus, so the next season focus, from
     * moving up, does not reload episodes.
     */
    @Override
    public void onItemClick(OnlineResource flow, OnlineResource item, int type, View itemView, PlaybackParams fromStack) {
        Log.d(TAG, "onItemFocus:" + flow);
        episodeTitleText.setText(item.getName());
        episodeDescribeText.setText(ResourceUtils.getDescription(item));


        // These two views appear when a card takes focus, and onItemFocusLost hides them again.
        TextView text = itemView.findViewById(R.id.tv_num);
        ImageView mongoliaImg = itemView.findViewById(R.id.iv_mongolia);
        text.setVisibility(View.VISIBLE);
        mongoliaImg.setVisibility(View.VISIBLE);
        // With a season text of "1" and an episode text of "3", the label reads "Season 1, Episode
        // 3".
        text.setText("Season " + ResourceUtils.getSeasonText(item) + ", Episode " + ResourceUtils.getEpisodeCountText(item));
        episodeTitleText.setVisibility(View.VISIBLE);
        episodeDescribeText.setVisibility(View.VISIBLE);
        loadOnSeasonFocus = false;
    }

    @Override
    public void onItemSelect(OnlineResource flow, OnlineResource item, int type, PlaybackParams fromStack) {

    }

    @Override
    public void onFlowChanged(ResourceFlow flow, int position) {
        // Hands the changed flow and its position to ResourceFlowUtil.attachFlow.
        ResourceFlowUtil.attachFlow(this, flow, position);
    }

    @Override
    public void onResourceListUpdated(List<OnlineResource> resources) {
    }

    /**
     * setContentView must come before bindViews, and readIntentExtras before loadTvShowDetail,
     * because the loader is built from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);
        bindViews();
        readIntentExtras();
        loadTvShowDetail();
    }

    /**
     * Stops the detail loader and cancels any episode fetch still held, so neither keeps running
     * for a closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailLoader != null) {
            detailLoader.stop();
        }
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each case only adjusts focus or consumes the key. Apart from the early returns, every
        // key still goes on to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d(TAG, "up--->");
                // Only a loaded list with exactly one season consumes up. That keeps focus out of
                // the unfocusable season row.
                if (!CollectionUtils.isEmpty(seasonResources) && seasonResources.size() == 1) {
                    return true;
                }
                if (seasonRecycler != null) {
                    // Focus jumps to the current season only when an episode view holds focus. The
                    // season focus listener then runs with loadOnSeasonFocus as onItemClick left
                    // it.
                    episodesFocusView = episodesRecycler.findFocus();
                    if (episodesFocusView != null) {
                        SeasonAdapter.ViewHolder holder = (SeasonAdapter.ViewHolder) seasonRecycler.findViewHolderForAdapterPosition(currentSeasonIndex);
                        if (holder != null) {
                            holder.itemView.requestFocus();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // highlightSeasonFocus runs only on a press event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d(TAG, "down--->");
                    highlightSeasonFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d(TAG, "left--->");
                if (episodesRecycler != null && episodesRecycler.hasFocus()) {
                    // Row 0 is the only episode row. Its holder must be a
                    // CardBinder.CardViewHolder or the cast throws.
                    RecyclerView.ViewHolder firstHolder = episodesRecycler.findViewHolderForAdapterPosition(0);
                    if (firstHolder != null && ((CardBinder.CardViewHolder) firstHolder).recycler != null) {
                        CardRecyclerView recyclerView = ((CardBinder.CardViewHolder) firstHolder).recycler;
                        // When the card list reports last position 0, the left key is consumed, so
                        // focus cannot leave the first card sideways.
                        if (recyclerView.getLastPosition() == 0)
                            return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d(TAG, "right--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                // Closes the screen with a fade animation.
                finish();
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
