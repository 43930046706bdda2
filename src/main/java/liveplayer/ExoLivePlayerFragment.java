/*
 * Plays either a live channel or one chosen program of that channel on a TV screen. newInstance
 * packs the arguments, onCreate reads them, and onViewCreated builds the player and starts
 * playback before creating the program loader, whose callbacks feed the program list. A side
 * drawer holds either the quality list or the program list; opening it pauses the player. The
 * playback position is kept in savedPosition and written to watch history on stop, on player
 * errors and when leaving through back or HDMI unplug. An event-bus message with code 12 destroys
 * the player and builds a new one.
 */
package liveplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.home.view.BlurringView;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;
import com.torvonex.videoplayer.tv.retry.RetryActivity;
import com.torvonex.videoplayer.television.R;

import org.greenrobot.eventbus.Subscribe;

import app.media.info.AppContextHolder;
import app.media.info.CollectionUtils;
import app.media.info.ResourceTypes;
import app.media.info.AppUserManager;

import app.executor.AppExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.flow.RefreshFlowSource;

import org.greenrobot.eventbus.ThreadMode;

import app.epg.ChannelProgramLoader;
import app.epg.ChannelDataLoader;

import app.player4.ResetErrorListener;

import app.analytics2.AnalyticsEvents;

import player.ErrorListener;
import player.PlayerState;
import player.ReadyListener;
import player.TrackInfo;

import app.util3.ResourceTypeCodes;
import app.util3.PosterImages;
import app.util3.ToastUtils;

import app.base.BaseFragment;
import app.navigation.BackPressListener;
import app.tracking.FromFactory;
import app.tracking.PlaybackParams;
import app.playback.CodecSelector;
import app.history2.HistoryManager;
import app.ads.RemoteConfig;
import org.greenrobot.eventbus.EventBus;
import app.player.ui.QualityView;
import app.player.adapter.QualityListAdapter;
import tv.programs.ProgramListAdapter;
import app.resource2.MessageEvent;
import account.LoginMaskFragment;
import live.player.ProgramListView;
import live.player.ExoLivePlayer;
import live.player.LiveVideoPlayerBaseView;
import playerconfig.PlayerFlags;

/**
 * Loader callbacks (onLoading, onPositionChanged, onError) are passed straight to programListView,
 * so that view must exist before the loader is created.
 */
public class ExoLivePlayerFragment extends BaseFragment
        implements ChannelProgramLoader.LoaderListener {

    private static final String TAG = "ExoLivePlayerFragment";
    /**
     * Argument keys shared by newInstance and onCreate; a key changed on one side only makes
     * onCreate read null or 0.
     */
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_PROGRAM = "program";
    private static final String KEY_WATCH_AT = "watchAt";
    private static final String KEY_SOURCE = "source";
    private View rootView;
    private FrameLayout playerContainer;
    private DrawerLayout drawerLayout;
    private View playQualityButton;
    private View programListButton;
    private ViewGroup contentContainer;
    private View middleBgLayer;
    /**
     * Tracks whether this fragment last opened or closed the drawer, and is handed to
     * player.setDrawerShow after each change.
     */
    private boolean drawerShown = false;
    private LiveVideoPlayerBaseView player;
    private ProgramListView programListView;
    private TVChannel channel;
    private TVProgram program;
    /**
     * Loaded channel data: supplies the first program segment, the resource flow for the picker,
     * and the channel list and initial data for the loader.
     */
    private ChannelDataLoader.LoadState response;


    /**
     * Set in onCreate to true exactly when no program was passed; it picks which program history
     * saves and analytics use.
     */
    private boolean isLive = false;
    private QualityView qualityAdapter;
    /**
     * Cleared only by a failed history delete in saveWatchHistory while a player exists; once
     * false, onStop no longer saves progress.
     */
    private boolean canSavePosition = true;
    public LoginMaskFragment loginMaskFragment;
    /**
     * Last known playback position, converted to a program position for live playback; a value of
     * 0 makes onStop and the error path skip saving.
     */
    private int savedPosition = 0;
    /**
     * Start position passed to startPlaybackAt; setupPlayer forces it to 0 for live playback.
     */
    private long watchAt = 0;
    /**
     * Set from the player in startedListener once playback is ready; non-live history saves use it
     * as the duration.
     */
    private int duration = 0;
    /**
     * Lets seekTo call setStartPosition(0) only on the first seek after resumePlayer clears it.
     */
    private boolean seekedToStart = false;
    /**
     * When false, resumePlayer reports playback stats and sets it true; seekTo sets it true around
     * its own resumePlayer call so that call does not report.
     */
    private boolean loginChecked = false;
    /**
     * Count of delayed retries used; retryPlayback allows one before it opens the retry page, and
     * a state-1 change from the player resets it.
     */
    private int retryCount = 0;
    private String source = "";
    private View liveFlagView;

    /// EPG ///
    private ChannelProgramLoader presenter;

    /**
     * First segment of the response, fixed in onCreate; for live playback its current program is
     * the target of history saves.
     */
    private ChannelProgramLoader.ProgramSegment playbackSource;
    /**
     * Cached track list that getTrackInfos refills in place, so the same list object is handed to
     * the quality view each time.
     */
    private List<TrackInfo> trackInfos;
    private ExoLivePlayerActivity activity;

    /**
     * On an HDMI audio unplug (plug state 0, which is also the default when the extra is missing)
     * while playing, saves progress and finishes the activity through pausePlayback.
     */
    private final BroadcastReceiver hdmiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(intent.getAction())
                    && intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0
                    && player != null
                    && player.isPlaying()) {
                Log.i(TAG, "HDMI Disconnected: Pausing Playback");
                pausePlayback();
            }
        }
    };

    /**
     * The source string is stored as a Serializable, which is why onCreate reads it back with
     * getSerializable; the playback params go through FromFactory so playbackParamsOrNull can read
     * them.
     */
    public static ExoLivePlayerFragment newInstance(final TVChannel channel,
                                                    final TVProgram program,
                                                    final ChannelDataLoader.LoadState response,
                                                    PlaybackParams playbackParams,
                                                    long watchAt, String source) {
        final ExoLivePlayerFragment fragment = new ExoLivePlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CHANNEL, channel);
        args.putSerializable(KEY_PROGRAM, program);
        args.putSerializable(KEY_RESPONSE, response);
        args.putSerializable(KEY_SOURCE, source);
        args.putLong(KEY_WATCH_AT, watchAt);
        FromFactory.putListInBundle(args, playbackParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registered before anything else in onCreate; onDestroy unregisters it, so event messages
        // can reach the fragment before its views exist, which eventMessage guards with isAdded.
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);

        // With no arguments the host activity is asked to finish.
        if (getArguments() == null) {
            Objects.requireNonNull(getActivity()).finish();
        }

        channel = (TVChannel) getArguments().getSerializable(KEY_CHANNEL);
        response = (ChannelDataLoader.LoadState) getArguments().getSerializable(KEY_RESPONSE);
        program = (TVProgram) getArguments().getSerializable(KEY_PROGRAM);
        watchAt = getArguments().getLong(KEY_WATCH_AT, 0);
        source = (String) getArguments().getSerializable(KEY_SOURCE);
        // The response argument must be non-null here; playbackSource is not re-read when the
        // player is rebuilt.
        playbackSource = response.getFirstSegment();
        // A null program means the channel is played live; a given program is played on its own.
        this.isLive = program == null;

        activity = (ExoLivePlayerActivity) getActivity();
        if (activity != null) {
            // The receiver is registered on the activity and is unregistered on the same activity
            // in onDestroy.
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG);
            // Registered on the activity so onDestroy can unregister it on the same object; this
            // happens even when the channel check below finishes the activity.
            activity.registerReceiver(hdmiReceiver, filter);
            if (channel == null) {
                activity.finish();
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.player_video_main_activity, container, false);
        // bindViews needs rootView set first, because every lookup in it goes through rootView.
        bindViews();
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the shared static flag before setupPlayer builds the player.
        PlayerFlags.enabled = true;

        // Must run before the loader is created: it builds programListView, which the loader
        // callbacks call into.
        setupPlayer();

        presenter = ChannelProgramLoader.create(channel);
        presenter.setListener(this);
        // The response resources are passed through a raw List cast as the loader's channel list.
        presenter.setChannels((List) response.getResources());
        presenter.setInitialData(channel, response.getData());
    }

    @Override
    public void onDestroy() {
        // Destroys and nulls the player so the listeners and getCurrentPosition, which all check
        // for null, stop touching it.
        if (player != null) {
            player.destroyPlayer();
            player = null;
        }
        EventBus.getDefault().unregister(this);
        // Pairs with the registration in onCreate on the same activity object.
        activity.unregisterReceiver(hdmiReceiver);
        presenter.cancel();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves only when history deletion has not disabled saving, a non-zero position was
        // recorded (onPause fills it through resumePlayer before onStop), and playback has not
        // completed.
        if (canSavePosition) {
            if (player != null && savedPosition != 0 && player.getPlayState() != PlayerState.COMPLETED) {
                // Read now: the activity's onStop releases the player (its duration then reads 0)
                // before the save below may run.
                final int playerDuration = player.getDuration();
                AppExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Live playback saves against the segment's current program with the
                        // player duration read above; otherwise the passed program is saved with
                        // the duration captured on ready.
                        if (isLive && playbackSource != null) {
                            HistoryManager.INSTANCE.saveProgress(playbackSource.getCurrentProgram(),
                                    playerDuration, savedPosition, null);
                        } else {
                            HistoryManager.INSTANCE.saveProgress(program, duration, savedPosition, null);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // setupPlayer always creates an ExoLivePlayer, so this resumes whenever a player exists;
        // after onDestroy or a failed rebuild it is null and nothing happens.
        if (player instanceof ExoLivePlayer) {
            ((ExoLivePlayer) player).resumePlayback();
        }
    }

    @Override
    public void onError(int what) {
        programListView.onLoadError(what);
    }

    @Override
    public void onPositionChanged(int what) {
        programListView.onLoadFinished(what);
    }

    @Override
    public void onLoading() {
        programListView.onLoadStarted();
    }

    private void bindViews() {
        playerContainer = rootView.findViewById(R.id.video_player);
        drawerLayout = rootView.findViewById(R.id.drawer_view);
        middleBgLayer = rootView.findViewById(R.id.middle_bg_layer);

        contentContainer = rootView.findViewById(R.id.inbox_content);
        // The drawer starts closed so the player is unobstructed when the screen first appears.
        drawerLayout.closeDrawer(contentContainer);
        initDrawer();
    }

    private void initDrawer() {
        // Locked closed so the user cannot open it with a gesture; only the openDrawer calls in
        // this class open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(false);
        // A zero scrim colour keeps the video behind the open drawer undimmed; middleBgLayer
        // supplies the background instead.
        drawerLayout.setScrimColor(0);

        drawerLayout.setDrawerListener(drawerListener);
    }

    private final DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerSlide(final View drawerView, final float slideOffset) {
            // Keeps the drawer drawn above the player view while it slides, with a relayout so the
            // new child order takes effect.
            drawerLayout.bringChildToFront(drawerView);
            drawerLayout.requestLayout();
        }

        @Override
        public void onDrawerOpened(final View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(final int newState) {
        }

        @Override
        public void onDrawerClosed(final View drawerView) {
        }
    };

    private final ErrorListener playerListener = new ErrorListener() {
        @Override
        public void onComplete() {
            if (player == null) {
                return;
            }
            // A finished program is removed from history; completing live playback changes
            // nothing.
            if (!isLive) {
                saveWatchHistory(program);
            }
        }

        @Override
        public void onError(String what, Throwable extra) {
            if (player == null) {
                return;
            }
            // The position is read before the retry logic runs, and a zero position skips the
            // history save.
            savedPosition = getCurrentPosition();
            if (savedPosition != 0) {
                final int playerDuration = player.getDuration();
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isLive && playbackSource != null) {
                            HistoryManager.INSTANCE.saveProgress(playbackSource.getCurrentProgram(),
                                    playerDuration, savedPosition, null);
                        } else {
                            HistoryManager.INSTANCE.saveProgress(program, duration, savedPosition, null);
                        }
                    }
                });
            }
            // A retry is scheduled before the failure is reported to analytics.
            retryPlayback();
            // "prepare_failed" is reported as a preload failure; any other code as a play failure
            // that also carries the position and the play URI. Live playback reports the channel
            // id, otherwise the program id.
            if (what.equals("prepare_failed")) {
                if (isLive) {
                    if (channel != null) {
                        AnalyticsEvents.sendExoPreloadFail(channel.getId(), extra.getMessage(),
                                ResourceTypeCodes.typeName(channel.getType()));
                    }
                } else if (program != null) {
                    AnalyticsEvents.sendExoPreloadFail(program.getId(), extra.getMessage(),
                            ResourceTypeCodes.typeName(program.getType()));
                }
            } else {
                if (isLive) {
                    if (channel != null) {
                        AnalyticsEvents.sendExoVideoPlayFail(channel.getId(),
                                savedPosition, extra.getMessage(),
                                ResourceTypeCodes.typeName(channel.getType()), player.getPlayInfoUri());
                    }
                } else if (program != null) {
                    AnalyticsEvents.sendExoVideoPlayFail(program.getId(),
                            savedPosition, extra.getMessage(),
                            ResourceTypeCodes.typeName(program.getType()), player.getPlayInfoUri());
                }
            }

        }
    };

    private ResetErrorListener resetErrorListener = new ResetErrorListener() {
        @Override
        public void onStateChanged(int state) {
            // A player state of 1 clears retryCount, so the next error gets another delayed retry
            // before the retry page.
            if (state == 1) {
                resetRetryCount();
            }
        }
    };

    private final ReadyListener startedListener = new ReadyListener() {
        @Override
        public void onReady() {
            if (player == null) {
                return;
            }
            // Refreshes the track cache and duration once the stream is ready; non-live history
            // saves depend on this duration.
            trackInfos = getTrackInfos();
            duration = player.getDuration();
            Log.d(TAG, "onStarted_duration:" + duration);
        }
    };

    private void setupPlayer() {
        // Clears the previous player view, because eventMessage calls this again to rebuild the
        // player.
        playerContainer.removeAllViews();
        player = new ExoLivePlayer(TVApp.instance);
        FrameLayout.LayoutParams params = new FrameLayout
                .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playerContainer.addView(player, params);
        // initViews creates programListView and the quality view, which the listeners below and
        // the drawer logic need.
        initViews();

        ResourceFlow flow = this.response.getFlow();
        // A missing flow becomes an empty one, so children may be empty and the rename below is
        // skipped.
        if (flow == null) flow = new ResourceFlow();
        List<OnlineResource> children = new RefreshFlowSource(flow).cloneData();
        if (children.size() > 0) {
            // The first picker entry is shown under the "more live channels" string, whatever name
            // it had.
            children.get(0).setName(getString(R.string.more_live_channels));
        }
        player.initViews(channel, program, this.response);
        player.setOnPlayCompletedListener(playerListener);
        player.setResetErrorOnStateChangeListener(resetErrorListener);
        player.setOnStartedListener(startedListener);
        player.showResourcePicker(activity, children);

        // Live playback always starts at 0, ignoring the watchAt argument.
        if (isLive) {
            watchAt = 0;
        }
        // The player was just created, so this check only matters for the channel; with no channel
        // nothing starts.
        if (player != null && channel != null) {
            startPlayback();
        }
    }


    private void initViews() {
        // A new program list view is made on each rebuild, so loader callbacks go to the latest
        // one.
        programListView = new ProgramListView(TVApp.instance);
        playQualityButton = rootView.findViewById(R.id.live_play_quality);
        programListButton = rootView.findViewById(R.id.live_prog_list);
        liveFlagView = rootView.findViewById(R.id.exo_live_flag);

        // Both buttons share one listener; switchDrawerContent picks the drawer content from the
        // clicked view's id.
        playQualityButton.setOnClickListener(drawerOpenClick);
        programListButton.setOnClickListener(drawerOpenClick);
        liveFlagView.setOnClickListener(liveFlagClick);

        qualityAdapter = new QualityView(TVApp.instance);

        qualityAdapter.setUpdateQualityListener(qualityClick);

        programListView.setUpdateLiveProgListListener(programClick);
    }

    private final View.OnClickListener drawerOpenClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switchDrawerContent(drawerLayout.isDrawerOpen(contentContainer), v);
        }
    };

    private final View.OnClickListener liveFlagClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            TextView liveFlag = rootView.findViewById(R.id.exo_live_flag_text);
            // A label already reading "LIVE" means nothing is done. Otherwise live playback resets
            // the label and seeks to the live edge, and program playback restarts the activity on
            // the channel alone at position 0.
            if (TextUtils.equals(liveFlag.getText(), "LIVE")) {
                return;
            }

            AnalyticsEvents.sendGoLiveButtonClicked();
            if (isLive) {
                liveFlag.setText(R.string.live_tag_text);
                liveFlag.setBackground(getResources().getDrawable(R.drawable.textview_rounded_corner));
                player.seekToLiveEdge();
            } else {
                activity.finish();
                ExoLivePlayerActivity.start(getActivity(), channel, playbackParamsOrNull(),
                        0, false, source);
            }
        }
    };


    /**
     * open is the value of drawerLayout.isDrawerOpen(contentContainer). When true the panel is dismissed;
     * otherwise it is refilled and shown.
     */
    private void switchDrawerContent(boolean open, View v) {
        // The player is paused whether the drawer is being opened or closed; closing here does not
        // resume it.
        player.pausePlayback();
        trackInfos = getTrackInfos();
        if (open) {
            drawerLayout.closeDrawer(contentContainer);
            drawerShown = false;
            middleBgLayer.setVisibility(View.GONE);
            player.showControls(false, true);
        } else {
            contentContainer.removeAllViews();
            player.clearFocus();
            // Any view other than the two buttons, or a null view, leaves the drawer content empty
            // but still opens the drawer.
            if (v != null && v.getId() == R.id.live_play_quality) {
                qualityAdapter.setQualities(trackInfos);
                contentContainer.addView(qualityAdapter);
                qualityAdapter.requestListFocus();
            } else if (v != null && v.getId() == R.id.live_prog_list) {
                // Live playback binds the list with no program marked; program playback marks the
                // program being played.
                if (program == null) {
                    programListView.bindPrograms(playbackSource, presenter, null);
                    if (channel != null) {
                        AnalyticsEvents.sendProgramListButtonClicked(channel.getId());
                    }
                } else {
                    programListView.bindPrograms(playbackSource, presenter, this.program);
                    AnalyticsEvents.sendProgramListButtonClicked(this.program.getId());
                }
                contentContainer.addView(programListView);
                programListView.requestListFocus();
            }
            middleBgLayer.setVisibility(View.VISIBLE);
            drawerLayout.openDrawer(contentContainer);
            drawerShown = true;
            player.showControls(true, false);
        }
        player.setDrawerShow(drawerShown);
    }

    /**
     * Records the position into savedPosition and pauses the player; it runs from onPause and from
     * seekTo, and reports playback stats only while loginChecked is false.
     */
    private void resumePlayer() {
        if (player != null) {
            savedPosition = getCurrentPosition();
            player.pausePlayback();
            seekedToStart = false;
            if (!loginChecked) {
                player.reportPlaybackStats(playbackParamsOrNull(), source);
                loginChecked = true;
            }
        }
    }

    /**
     * Each quality row's view holder is stored in its tag. The "auto" label selects no fixed track
     * and reports "auto"; any other label selects that track and reports its group index, which
     * also becomes the bottom-bar position. The drawer then closes and playback resumes.
     */
    private final View.OnClickListener qualityClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final QualityListAdapter.QualityViewHolder holder =
                    (QualityListAdapter.QualityViewHolder) view.getTag();
            TrackInfo track = holder.trackInfo;
            track.setSelected(true);
            qualityAdapter.updateSelection(holder.trackInfo);
            if (!track.getLabel().equals(getResources().getString(R.string.play_quality_auto))) {
                player.selectTrack(track);
                player.reportEvent(Integer.toString(track.getGroupIndex()));
                player.setBottomBarPosition(track.getGroupIndex());
            } else {
                player.selectTrack(null);
                player.reportEvent("auto");

            }
            drawerLayout.closeDrawer(contentContainer);
            drawerShown = false;
            middleBgLayer.setVisibility(View.GONE);
            player.setDrawerShow(drawerShown);
            player.hideControls();
            player.resumePlayback();
        }
    };

    /**
     * The clicked row's program is reported to analytics before the checks, so rows that cannot
     * play are still counted. Programs not started, expired, already playing or without VOD are
     * ignored; any other restarts the activity on that program at position 0.
     */
    private final View.OnClickListener programClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final ProgramListAdapter.ProgramViewHolder holder =
                    (ProgramListAdapter.ProgramViewHolder) view.getTag();
            TVProgram program = holder.getProgram();
            if (program != null) {
                AnalyticsEvents.sendItemClicked((String) AppContextHolder.getObject("tabName"),
                        (String) AppContextHolder.getObject("tabType"),
                        (String) AppContextHolder.getObject("tabID"), "",
                        "liveProgramsList",
                        "list", program.getId(), ResourceTypeCodes.typeName(program.getType()),
                        System.currentTimeMillis(), holder.getAdapterPosition(), "");
            }

            if (program == null || program.isNotStarted()
                    || program.isStatusExpired() || holder.isNowPlaying(program) || !program.isVodEnabled()) {
                return;
            }
            if (isLive) {
                if (channel != null) {
                    AnalyticsEvents.sendProgramListCollapsed(channel.getId());
                }
            } else {
                // The local program shadows the field; this branch reports the id of the program
                // being played, not the one clicked.
                if (channel != null) {
                    AnalyticsEvents.sendProgramListCollapsed(ExoLivePlayerFragment.this.program.getId());
                }
            }
            activity.finish();
            ExoLivePlayerActivity.start(activity, program, playbackParamsOrNull(), 0, false, source);
        }
    };

    /**
     * Login is required first only for logged-out users when the remote setting equals
     * "beforePlayback", ignoring case.
     */
    private boolean isPreviewRequired() {
        return !AppUserManager.instance.isLoggedIn()
                && RemoteConfig.INSTANCE.getMandatoryLogin().equalsIgnoreCase("beforePlayback");
    }

    private void removeLoginMask() {
        // Nothing is done unless a mask is held and the fragment is attached; the commit allows
        // state loss because this can run after state is saved.
        if (loginMaskFragment != null && isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(loginMaskFragment).commitAllowingStateLoss();
            loginMaskFragment = null;
            rootView.findViewById(R.id.login_mask_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.blurringView).setVisibility(View.GONE);
            rootView.findViewById(R.id.login_mask_container_bg_image).setVisibility(View.GONE);
        }
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private void showLoginMask(TVChannel channel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looks the mask up by its tag so repeated calls do not add a second one; when one exists,
        // the field is just pointed at it.
        LoginMaskFragment fragment = (LoginMaskFragment) fragmentManager.findFragmentByTag("playBackLoginMask");
        if (fragment == null) {
            loginMaskFragment = LoginMaskFragment.newInstance("playBackLoginMask");
            if (!loginMaskFragment.isAdded()) {
                if (channel != null) {
                    // The channel's poster is blurred behind the mask; with no channel the
                    // background views are shown without a poster.
                    PosterImages.loadBlurredPoster(activity,
                            channel.posterList(),
                            (ImageView) rootView.findViewById(R.id.login_mask_container_bg_image),
                            (BlurringView) rootView.findViewById(R.id.blurringView),
                            true);
                }
                rootView.findViewById(R.id.login_mask_container_bg_image).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.blurringView).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.login_mask_container).setVisibility(View.VISIBLE);
                fragmentManager.beginTransaction()
                        .add(R.id.login_mask_container, loginMaskFragment, "playBackLoginMask")
                        .commitAllowingStateLoss();
            }
        } else {
            loginMaskFragment = fragment;
        }
    }

    /**
     * The first error (retryCount 0) posts a check after 500 ms on the calling thread's looper: if
     * the player still exists and reports an error, the error view is shown and the progress and
     * bottom views hidden; if the player is gone, the retry page opens. A second error before a
     * reset opens the retry page at once.
     */
    public void retryPlayback(){
        if (retryCount < 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        if (player.hasPlaybackError()) {
                            if (player.errorView != null) {
                                player.errorView.setVisibility(View.VISIBLE);
                            }
                            if (player.progressView != null) {
                                player.progressView.setVisibility(View.GONE);
                            }
                            if (player.bottomView != null) {
                                player.bottomView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        showRetryPage();
                    }
                }
            }, 500);
            retryCount += 1;
        } else {
            showRetryPage();
        }
    }

    private void showRetryPage() {
        // The retry page's action re-shows the player's error view if the error persists; back
        // from it finishes the activity.
        RetryActivity.start(activity, new BackPressListener() {
            @Override
            public void onAction() {
                if (player != null && player.hasPlaybackError()) {
                    if (player.errorView != null) {
                        player.errorView.setVisibility(View.VISIBLE);
                    }
                    if (player.progressView != null) {
                        player.progressView.setVisibility(View.GONE);
                    }
                    if (player.bottomView != null) {
                        player.bottomView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBackPressed() {
                if (activity != null) {
                    activity.finish();
                }
            }

        });
    }

    /**
     * This saves progress without pausing the player, then finishes the activity once the
     * background save is done, whether it succeeded or failed (at once when playback already
     * completed).
     */
    public void pausePlayback() {
        // The position is read on the calling thread before the background save starts.
        savedPosition = getCurrentPosition();
        if (player.getPlayState() != PlayerState.COMPLETED) {
            AppExecutor.executeTask(new AppExecutor.LoaderCallback() {
                @Override
                public void doInBackground() {
                    // Same target choice as onStop: the segment's current program for live
                    // playback, else the passed program.
                    if (isLive && playbackSource != null) {
                        HistoryManager.INSTANCE.saveProgress(playbackSource.getCurrentProgram(),
                                player.getDuration(), savedPosition, null);
                    } else {
                        HistoryManager.INSTANCE.saveProgress(program, duration, savedPosition, null);
                    }
                }

                @Override
                public void onComplete(Exception ex) {
                    activity.finish();
                }
            });
        } else {
            activity.finish();
        }
    }

    /**
     * Removes a finished resource from history when its type supports history. A failure while the
     * player exists disables the progress save in onStop.
     */
    private void saveWatchHistory(final OnlineResource resource) {
        AppExecutor.executeTask(new AppExecutor.LoaderCallback() {
            @Override
            public void doInBackground() {
                // Types without history support are left alone.
                if (ResourceTypes.supportsHistory(resource.getType())) {
                    HistoryManager.INSTANCE.deleteResource(resource);
                }
            }

            @Override
            public void onError(Exception ex) {
                if (player != null) {
                    canSavePosition = false;
                }
            }
        });
    }


    public boolean isDrawerContainerNull() {
        return contentContainer == null;
    }

    public boolean isPlayerNull() {
        return player == null;
    }

    /**
     * Returns true only after it has shown a toast and finished the activity, telling the caller
     * to stop. A given program's play info wins over the channel's; only the first entry from the
     * selector is checked. With no channel it returns false.
     */
    private boolean checkPlayInfoAvailable() {
        if (channel != null) {
            CodecSelector codecSelector;
            if (program != null) {
                codecSelector = new CodecSelector(program.playInfoList());
            } else {
                codecSelector = new CodecSelector(channel.playInfoList());
            }
            PlayInfo playInfo = codecSelector.next();
            if (playInfo == null || ResourceTypeCodes.isEmpty(playInfo.getUri())) {
                ToastUtils.show(R.string.content_not_available);
                activity.finish();
                return true;
            }
        }
        return false;
    }

    private void startPlayback() {
        // When login is required, playback is paused and the mask shown instead of starting;
        // otherwise the mask is removed and the play info is checked before starting at watchAt.
        if (isPreviewRequired()) {
            if (player != null && player.isPlaying()) {
                player.pausePlayback();
            }
            showLoginMask(channel);
        } else {
            removeLoginMask();
            if (checkPlayInfoAvailable()) {
                return;
            }
            player.startPlaybackAt(watchAt);
        }
    }

    /**
     * The cached list is replaced only by a non-empty list from the player, so an empty report
     * keeps the previous tracks. The same list object is always returned.
     */
    private List<TrackInfo> getTrackInfos() {
        if (trackInfos == null) {
            trackInfos = new ArrayList<>();
        }
        if (player != null) {
            List<TrackInfo> trackInfoList = player.getTrackInfos();
            if (!CollectionUtils.isEmpty(trackInfoList)) {
                trackInfos.clear();
                trackInfos.addAll(trackInfoList);
            }
        }
        return trackInfos;
    }

    /**
     * Without a player the last saved position is returned; live playback converts the player
     * position into a position within the current program.
     */
    public int getCurrentPosition() {
        if (player == null) {
            return savedPosition;
        }
        int position = player.getPlayPosition();
        if (isLive) {
            position = player.toProgramPosition(position);
        }
        return position;
    }

    public ProgramListView getProgramListView() {
        return programListView;
    }

    public boolean isDrawerLayoutNull() {
        return drawerLayout == null;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumePlayer();
    }

    public LiveVideoPlayerBaseView getPlayer() {
        return player;
    }

    /**
     * Back, Escape and the gamepad B button count as exit keys.
     */
    public boolean isExitKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_ESCAPE ||
                keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(contentContainer);
    }

    /**
     * Closing resumes playback and shows the bottom view. Opening always shows the quality list
     * and needs both the container and the quality view to exist; otherwise nothing happens.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(contentContainer)) {
            drawerLayout.closeDrawers();
            drawerShown = false;
            player.setDrawerShow(false);
            player.showControls(false, false);
            middleBgLayer.setVisibility(View.GONE);
            player.resumePlayback();
            player.showBottomView();
        } else if (contentContainer != null && qualityAdapter != null) {
            drawerShown = true;
            player.setDrawerShow(true);
            player.pausePlayback();
            contentContainer.removeAllViews();
            qualityAdapter.setQualities(getTrackInfos());
            player.clearFocus();
            contentContainer.addView(qualityAdapter);
            qualityAdapter.requestListFocus();
            middleBgLayer.setVisibility(View.VISIBLE);
            drawerLayout.openDrawer(contentContainer);
            player.showControls(true, false);
        }
    }

    /**
     * Same login gating as startPlayback. After starting at positionMs, the first seek since the
     * last resumePlayer resets the player's start position to 0.
     */
    public void seekTo(final long positionMs) {
        if (player != null) {
            if (isPreviewRequired()) {
                if (player.isPlaying()) {
                    player.pausePlayback();
                }
                showLoginMask(channel);
            } else {
                removeLoginMask();
                player.startPlaybackAt(positionMs);
                if (!seekedToStart) {
                    player.setStartPosition(0);
                    seekedToStart = true;
                }
                // With the drawer open, the player is paused again through resumePlayer, with
                // loginChecked set so no stats are reported; it is then cleared so the next
                // onPause reports.
                if (isDrawerOpen()) {
                    loginChecked = true;
                    resumePlayer();
                }
                loginChecked = false;
            }
        }
    }

    /**
     * Back first closes an open drawer and resumes playback, reporting a collapse only when the
     * program list was its content; next it hides a visible bottom panel; otherwise it saves
     * progress and finishes through pausePlayback.
     */
    public void handleBackPress() {
        if (drawerLayout.isDrawerOpen(contentContainer)) {
            drawerLayout.closeDrawer(contentContainer);
            drawerShown = false;
            middleBgLayer.setVisibility(View.GONE);
            player.setDrawerShow(drawerShown);
            player.showBottomView();
            player.resumePlayback();
            player.showControls(false, true);
            if (programListView != null && contentContainer != null
                    && programListView.equals(contentContainer.getChildAt(0))) {
                if (isLive) {
                    AnalyticsEvents.sendProgramListCollapsed(channel.getId());
                } else {
                    AnalyticsEvents.sendProgramListCollapsed(program.getId());
                }
            }
        } else if (player.isBottomPanelVisible()) {
            player.hideControls();
        } else {
            pausePlayback();
        }
    }

    /**
     * Shows the controls and the pause view, then pauses, and does nothing without a player.
     */
    public void refreshPlayer() {
        if (player == null) {
            return;
        }
        player.showControls(true, false);
        player.showPauseView();
        player.pausePlayback();
    }


    /**
     * Runs on the main thread and is ignored when detached or without a channel. Code 12 destroys
     * the current player and runs setupPlayer again, which builds new views and starts playback
     * anew.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(final MessageEvent message) {
        if (!isAdded() || channel == null) {
            return;
        }
        if (message.code == 12) {
            if (player != null) {
                player.destroyPlayer();
                player = null;
            }
            setupPlayer();
        }
    }
}
