/*
 * Shows the saved watchlist as a four-column grid. When a card gains focus, after 180 ms it fills
 * an info panel with the card's background image, title, meta text and description, then fetches
 * the card's trailers. Loaded trailers replace the background and play one after another; the loop
 * back to the start goes through playTrailer, which waits 3 s on the background first.
 * delayedTaskRunner holds both the pending info show and that delayed restart, so focus loss and
 * onPause can cancel them. Clicking a card posts a MessageEvent, opens the resource and sends an
 * analytics click; on resume, changed watchlist data is reloaded in the background and the
 * empty-state views and focus are refreshed.
 */
package app.watchlist.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.analytics2.AnalyticsEvents;
import app.base.BaseFragment2;
import app.db.ContinueWatchDbUtils;
import app.db.WatchListDbUtils;
import org.greenrobot.eventbus.EventBus;
import app.flow.TrailerDownloader;
import app.glide.GlideApp;
import app.glide.ScreenScaler;
import app.home.ResourceOpener;
import app.home.ResourceOpenerApi;
import com.bumptech.glide.request.RequestOptions;
import app.media.info.AppContextHolder;
import app.media.info.ResourceTypes;
import app.resource2.MessageEvent;
import app.resource2.VideoResource;
import app.executor.AppExecutor;
import app.tracking.FromFactory;
import app.tracking.FromInfo;
import app.tv.bean.HomeCard;
import app.util3.AnimUtils;
import app.util3.DelayedRunner;
import app.util3.HomeNavigator;
import app.util3.MetaTextBuilder;
import app.util3.ResourceTypeCodes;
import app.util3.ResourceUtils;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.view.TrailerView;
import com.torvonex.videoplayer.tv.layout.TVRecyclerViewV2;
import com.torvonex.videoplayer.tv.watchlist.view.TVWatchListRootLayout;

import ui.search.SearchGridAdapter;
import ui.search.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchListFragment extends BaseFragment2 {
    private static final String TAG=WatchListFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView and again in initRecyclerView, both times from the same view id.
     */
    public TVRecyclerViewV2 recyclerView;
    public GridLayoutManager gridLayoutManager;
    public ImageView backgroundImage;
    private SearchGridAdapter adapter;
    /**
     * Loaded in onCreate and handed to the adapter in initRecyclerView; onResume clears and
     * refills this same list rather than replacing the reference, then notifies the adapter.
     */
    private List<OnlineResource> resources;
    private WatchListDbUtils watchListManager;
    /**
     * Holds the ContinueWatchDbUtils store; the click handler asks it whether a movie or show
     * already has continue-watch data.
     */
    private ContinueWatchDbUtils favoriteManager;
    private LinearLayout infoLayout, contentLayout;
    private TextView titleText, seasonText, detailText, headerText;
    private RelativeLayout noDataLayout;
    /**
     * Opens clicked resources; onViewCreated attaches the hosting activity to it.
     */
    private ResourceOpenerApi playbackTracker = new ResourceOpener();
    private OnlineResource selectedResource;
    private TVWatchListRootLayout rootLayout;
    private TrailerView trailerView;
    private View rulerView;
    /**
     * Fetches trailers in loadTrailers; stopTrailer cancels it.
     */
    private TrailerDownloader playUrlLoader;
    /**
     * One queue for the 180 ms info show and the 3 s trailer restart; cancelPending clears what is
     * waiting, which is how focus changes and onPause abort them.
     */
    private DelayedRunner delayedTaskRunner;
    /**
     * Only used by onResume, which clears its queued callbacks and messages.
     */
    private Handler handler;



    /**
     * Plays the first trailer at once and installs a finish listener that steps through the list.
     * The list must be non-empty, since index 0 is read before any check.
     */
    private void playTrailerList(List<VideoResource> trailers) {
        AnimUtils.fadeInShow(trailerView, null);
        // A mutable holder is used because the anonymous listener cannot reassign a captured
        // local; the index survives across finish callbacks.
        final Map<String, Integer> positions = new HashMap<>();
        positions.put("position", 0);//表示第一个视频
        final VideoResource first = trailers.get(positions.get("position"));
        trailerView.loadResource(first);
        Log.e(TAG, "playUrlList__" + trailers.size());
        trailerView.resumePlay(first, 0, true);
        // Static flag set once playback starts; stopTrailer clears it, and playTrailer clears it
        // when the play activity is running.
        TrailerView.trailerEnabled = true;

        trailerView.setTrailerPlayListener(new TrailerView.TrailerPlayListener() {
            @Override
            public void onPlayFinished() {
                Log.e(TAG, "playCompleted:"+positions.get("position"));
                // Each finished trailer's player is paused and released before anything else is
                // loaded.
                trailerView.pausePlay();
                trailerView.releasePlayer();
                // With a single trailer, replay goes through playTrailer, so the background shows
                // for 3 s between repeats.
                if (trailers.size()==1){//单个视频
                    playTrailer(first);
                }else{//不止一个视频
                    // Advances the stored index; for example, finishing index 0 of 3 stores 1, and
                    // index 1 then loads and plays at once with no background pause.
                    positions.put("position", positions.get("position")+1);
                    int nextPosition=positions.get("position");
                    // Wrap-around example: with 3 trailers, finishing index 2 makes nextPosition equal 3.
                    // Playback returns to index 0 through playTrailer, which shows the background
                    // for 3 s first.
                    if (nextPosition==trailers.size()) {//播放结束
                        // Reset to 0 so the next finish advances from the start again.
                        positions.put("position",0);
                        int position=positions.get("position");
                        VideoResource trailer1 =trailers.get(position);
                        playTrailer(trailer1);
                    }else{
                        VideoResource trailer1 =trailers.get(nextPosition);
                        trailerView.loadResource(trailer1);
                        trailerView.resumePlay(trailer1,0,true);
                    }
                }

            }
        });

    }

    public static WatchListFragment newInstance() {
        return new WatchListFragment();
    }

    @Override
    protected FromInfo createFromInfo() {
        return FromFactory.createMyWatchlist();
    }


    /**
     * Fills the info panel for a focused card. Glide decodes the big picture at the scaled card
     * background size set by override, not at the source image size.
     */
    private void showResourceInfo(HomeCard resource) {
        final int bgImageWidth = ScreenScaler.getScaledDimension(getActivity(), com.torvonex.videoplayer.television.R.dimen.card_background_width);
        final int bgImageHeight = ScreenScaler.getScaledDimension(getActivity(), com.torvonex.videoplayer.television.R.dimen.card_background_height);
        RequestOptions options = new RequestOptions();
        options.override(bgImageWidth, bgImageHeight);
        GlideApp.with(getContext()).apply(options).load(resource.getBigPicUrl()).into(backgroundImage);
        backgroundImage.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        titleText.setText(resource.getName());
        String metaText = MetaTextBuilder.buildMetaText(resource, true);
        seasonText.setText(metaText);
        detailText.setText(resource.getDescription());


    }


    /**
     * Debounces focus: each call cancels the previous pending task, so when focus crosses several
     * cards within 180 ms only the last card's info and trailers load. The cast assumes the
     * resource is a HomeCard; any other type makes the task throw ClassCastException.
     */
    private void scheduleInfoShow(final OnlineResource resource, final int position) {
        delayedTaskRunner.cancelPending();
        delayedTaskRunner.postDelayed(180, new DelayedRunner.DelayedTask() {
            @Override
            public void run() {
                showResourceInfo((HomeCard) resource);
                // Trailers are requested only after the info is shown, keyed by the type name and
                // id.
                loadTrailers(resource.getType().typeName(),resource.getId());

            }
        });
    }

    /**
     * Returns focus to the root layout 200 ms after a reload; onResume released that focus before
     * reloading.
     */
    private void requestRootFocus() {
        // This uses a new Handler rather than the field, so onResume's removeCallbacksAndMessages does
        // not cancel this focus request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.requestFocus();
            }
        }, 200);

    }

    /**
     * Builds a 4-column grid. The adapter is constructed with backgroundImage and the resources
     * list, so backgroundImage must already be found and resources loaded (onCreate, then
     * onCreateView).
     */
    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        final int columnSize = 4;
        gridLayoutManager = new GridLayoutManager(getActivity(), columnSize);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        adapter = new SearchGridAdapter(getActivity(), recyclerView, backgroundImage, resources);
        // Uses the adapter callback to install this fragment's click and focus listeners on each
        // holder's item view, replacing any set there before and capturing that holder's resource
        // and position.
        adapter.setItemClickListener(new SearchGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(SearchGridAdapter.CardViewHolder holder, final HomeCard resource, final int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedResource = resource;
                        // For movies, TV shows and original TV shows that already have
                        // continue-watch data, the trailer is stopped and the background restored
                        // before opening.
                        if (ResourceTypes.isMovieVideo(resource.getType()) || ResourceTypes.isTvShow(resource.getType()) || ResourceTypes.isOriginalTvShow(resource.getType())) {
                            if (favoriteManager.isHaveWatchData(resource.getId()) || favoriteManager.isHaveTvShowIdContinueWatchData(resource.getId())) {
                                stopTrailer();
                                backgroundImage.setVisibility(View.VISIBLE);
                            }
                        }
                        EventBus.getDefault().post(new MessageEvent(1));
                        // Converts the HomeCard to an OnlineResource and opens it with the grid
                        // position and getPlaybackParams().
                        playbackTracker.openResource(ResourceUtils.toOnlineResource(resource), position, getPlaybackParams());
                        // send item click event
                        AnalyticsEvents.sendItemClicked((String) AppContextHolder.getObject("tabName"), (String) AppContextHolder.getObject("tabType"), (String) AppContextHolder.getObject("tabID"), "", "", "", ResourceTypeCodes.toTrackingType(resource.getType()), resource.getId(),
                                System.currentTimeMillis(), position, "");
                    }
                });
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focus gain only schedules the info show; the trailer request follows
                        // from that task.
                        if (hasFocus) {
                            selectedResource = resource;
                            // show resource info
                            scheduleInfoShow(resource, position);
                        } else {
                            // Losing focus always stops the trailer. The panel fades out only
                            // while the grid still reports a focused view; otherwise the pending
                            // info show is just cancelled.
                            stopTrailer();
                            if (recyclerView.findFocus() != null) {
                                animateInfoOut(com.torvonex.videoplayer.television.R.anim.home_card_alpha_out);
                            } else {
                                delayedTaskRunner.cancelPending();
                            }
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Runs one loaded animation on the info panel, the detail text and the background together;
     * visibility is not changed here, so the end state comes from the animation resource.
     */
    private void animateInfoOut(int animId) {
        final Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), animId);
        infoLayout.startAnimation(animFadeOut);
        detailText.startAnimation(animFadeOut);
        backgroundImage.startAnimation(animFadeOut);

    }
    /**
     * Restarts a trailer after a pause by hiding the trailer view and fading the background in. If
     * the play activity named here is running, trailers are disabled and MessageEvent(6) is posted
     * instead. Otherwise, after 3 s the background fades out, the trailer view fades in, and only
     * when that fade ends is the trailer loaded and played.
     */
    private void playTrailer(final VideoResource trailer) {
        trailerView.setVisibility(View.GONE);
        AnimUtils.fadeInShow(backgroundImage, null);
        if(HomeNavigator.isActivityRunning("com.torvonex.videoplayer.tv.newplay.NewPlayActivity",getActivity())) {
            TrailerView.trailerEnabled = false;
            EventBus.getDefault().post(new MessageEvent(6));
        }else{
            // Runs on delayedTaskRunner, so a focus change or onPause calling cancelPending within 3 s
            // stops the trailer from starting.
            delayedTaskRunner.postDelayed(3000, new DelayedRunner.DelayedTask() {
                @Override
                public void run() {
                    AnimUtils.fadeOutAndHide(backgroundImage, new AnimUtils.AnimEndListener() {
                        @Override
                        public void onEnd() {
                            AnimUtils.fadeInShow(trailerView, new AnimUtils.AnimEndListener() {
                                @Override
                                public void onEnd() {
                                    trailerView.loadResource(trailer);
                                    trailerView.resumePlay(trailer, 0, true);
                                }
                            });

                        }
                    });
                }
            });
        }

    }
    /**
     * Loads the watchlist before any view exists, so onCreateView can pick the empty or header
     * state and the adapter gets a populated list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchListManager = WatchListDbUtils.getInstance(TVApp.instance);
        favoriteManager = ContinueWatchDbUtils.getInstance(TVApp.instance);
        resources = watchListManager.getAll();
        playUrlLoader = new TrailerDownloader();
        delayedTaskRunner = new DelayedRunner();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchlist, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        backgroundImage = view.findViewById(R.id.iv_bg);
        infoLayout = view.findViewById(R.id.ll_vedio_info);
        titleText = view.findViewById(R.id.tv_vedio_title);
        seasonText = view.findViewById(R.id.tv_vedio_season);
        detailText = view.findViewById(R.id.tv_vedio_detail);
        headerText = view.findViewById(R.id.tv_title);
        noDataLayout = view.findViewById(R.id.rl_no_data);
        rootLayout = view.findViewById(R.id.rootlayout);
        trailerView = view.findViewById(R.id.trailerView);
        contentLayout = view.findViewById(R.id.rl_content);
        rulerView = view.findViewById(R.id.ruler);
        // A null or empty list shows the no-data layout, otherwise the header; the other view
        // keeps the visibility set in the layout.
        if (resources == null || resources.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.VISIBLE);
        }
        // Must run after backgroundImage is found, since the adapter is built with it.
        initRecyclerView(view);
        return view;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireActivity throws if the fragment is not attached to an activity.
        playbackTracker.attachActivity(requireActivity());
    }

    /**
     * Fetches trailers for a type name and id. Playback starts only if the play activity is not
     * running, the list is non-empty and the first trailer has at least one play info entry; the
     * background then fades out and playTrailerList begins.
     */
    public void loadTrailers(String typeName,final String id){
        playUrlLoader.load(typeName,id, new TrailerDownloader.TrailerCallback() {
            @Override
            public void onTrailersLoaded(final List<VideoResource> trailers) {
                if(HomeNavigator.isActivityRunning("com.torvonex.videoplayer.tv.newplay.NewPlayActivity",getActivity())) {
                    return;
                }
                if(trailers.size()==0){
                    return ;
                }
                // Only the first trailer's play info is checked; later trailers are played without
                // this check.
                if(trailers.get(0).playInfoList().size()==0){
                    return;
                }
                AnimUtils.fadeOutAndHide(backgroundImage, new AnimUtils.AnimEndListener() {
                    @Override
                    public void onEnd() {
                        playTrailerList(trailers);
                    }
                });


            }

            @Override
            public void onError() {

            }

        });
    }

    /**
     * Clears queued handler messages, then reloads the list off the main thread, but only when the
     * watchlist store reports changed data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (watchListManager.isDataChanged()) {
            // Focus is released before the reload and restored by requestRootFocus once the
            // adapter has been notified.
            rootLayout.releaseFocus();
            // Results gather in a separate list, so resources, which the adapter reads, changes
            // only in onPostExecute after the load finishes.
            final List<OnlineResource> loaded = new ArrayList<>();
            AppExecutor.execute(new AppExecutor.LoaderCallback() {
                @Override
                public void doInBackground() {
                    loaded.addAll(watchListManager.getAll());
                }

                @Override
                public void onPostExecute(Exception e) {
                    // The exception argument is not checked; resources is replaced with whatever
                    // loaded holds, which is empty if the load produced nothing.
                    resources.clear();
                    resources.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    // An empty result hides the header and background and shows the no-data
                    // layout; a non-empty result shows the header and hides the no-data layout.
                    if (resources == null || resources.size() == 0) {
                        headerText.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.GONE);
                    } else {
                        headerText.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                    requestRootFocus();
                }

            });

        }

    }
    @Override
    public void onStop() {
        super.onStop();
        // Stops the trailer and leaves the background visible, so it is what shows when the screen
        // returns.
        stopTrailer();
        backgroundImage.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check lets this run even when onCreate never created the runner. It drops any pending
        // info show or delayed trailer start.
        if (delayedTaskRunner!=null) {
            delayedTaskRunner.cancelPending();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Cancels any trailer fetch, hides the trailer view, releases its player and clears the static
     * trailer flag. The loader and the view are each null-checked, so this can run whether or not
     * onCreate and onCreateView have set them.
     */
    public void stopTrailer(){
        if(playUrlLoader!=null){
            playUrlLoader.cancel();
        }
        if(trailerView!=null) {
            trailerView.setVisibility(View.GONE);
            trailerView.pausePlay();
            trailerView.releasePlayer();
            TrailerView.trailerEnabled = false;
        }
    }
}
