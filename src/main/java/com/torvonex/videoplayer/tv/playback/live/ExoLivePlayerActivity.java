/*
 * Plays a live TV channel or an ended program that can be replayed, inside an
 * ExoLivePlayerFragment that this activity adds to its container. The static start checks the
 * network and packs the extras, onCreate reads them back and starts a ChannelDataLoader, and
 * onLoaded uses the loaded status of the channel and program to pick what to play before
 * playChannel attaches the fragment. Remote-control keys are split across onKeyDown,
 * onKeyLongPress and onKeyUp: seeking, play/pause, the drawer and the program list. The watchAt
 * field links the lifecycle steps: onStop saves the position and releases the player, and
 * onRestart rebuilds the player and seeks back to that position.
 */
package com.torvonex.videoplayer.tv.playback.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.db.ContinueWatchDbUtils;
import app.ads.AdUrlFactory;
import app.analytics2.AnalyticsEvents;
import app.base.BaseActivity;
import app.epg.ChannelDataLoader;
import app.media.info.AppUserManager;
import app.resource2.MessageEvent;
import app.tracking.FromFactory;
import app.tracking.PlaybackParams;
import app.util3.AnimUtils;
import app.util3.DeviceUtils;
import util.crypto.NetworkUtil;
import app.util3.ToastUtils;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVChannel;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.layout.TVRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import liveplayer.ExoLivePlayerFragment;

import live.player.LiveVideoPlayerBaseView;
import live.player.ProgramListView;

import config.AppFlags;

import org.greenrobot.eventbus.ThreadMode;

import player.PlayerState;

import tracking.Tracker;

/**
 * Implements the loader callback, so the ChannelDataLoader started in onCreate reports back
 * through onLoaded or onError.
 */
public class ExoLivePlayerActivity extends BaseActivity implements ChannelDataLoader.LoadCallback {

    private TVRelativeLayout progressBarLayout;
    private TVRelativeLayout rootLayout;
    private ImageView backgroundImage;
    private ImageView maskImage;

    /**
     * Built in onLoaded from getPageInfo() plus a live-playback entry for either the channel or
     * the program.
     */
    private PlaybackParams playParams;

    private OnlineResource resource;

    private TVChannel channel;

    private TVProgram program;

    /**
     * Loader result kept so that its program can be cleared and the result handed to the fragment.
     */
    private ChannelDataLoader.LoadState loadResult;

    private ChannelDataLoader resourceLoader;

    private ExoLivePlayerFragment playerFragment;

    private ViewGroup container;

    private ContinueWatchDbUtils watchHistory;

    private boolean deeplink = false;

    /**
     * Playback position handed to the fragment. It starts from the intent extra, may be replaced
     * by the program's stored value in applyProgramWatchAt, is overwritten in onStop with the
     * current position, and is used by onRestart to seek back.
     */
    private long watchAt = 0;

    /**
     * Set true only when the loader returned a channel but no program.
     */
    private boolean noProgram = false;

    private FragmentTransaction transaction;

    private FragmentManager fragmentManager;

    /**
     * The "" default is replaced in onCreate by getStringExtra, which gives null when the extra is
     * absent.
     */
    private String source = "";

    /**
     * The no-argument Handler binds to the calling thread's Looper, here the main thread from
     * eventMessage. After 1000 ms it posts MessageEvent(2), the same code onCreate posts when it
     * bails out, then finishes unless already finishing.
     */
    private void scheduleFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent(2));
                if (!isFinishing()) {
                    Log.d("ExoLivePlayerActivity", "Activity finish called");
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * applyProgramWatchAt runs first, so watchAt is settled before newInstance captures it.
     * commitNowAllowingStateLoss commits synchronously, so the fragment is attached when this
     * returns, and it does not throw if state has already been saved. The progress overlay fades
     * from alpha 1 to 0 and is then set to GONE.
     */
    private void playChannel(TVChannel channel, TVProgram program, ChannelDataLoader.LoadState f) {
        applyProgramWatchAt(program);
        playerFragment = ExoLivePlayerFragment.newInstance(channel, program, f, getPageInfo(), watchAt, source);
        transaction = fragmentManager.beginTransaction();
        transaction.add(container.getId(), playerFragment, "video");
        AnimUtils.animateAlphaWithCallback(progressBarLayout, new AnimUtils.AnimEndListener() {
            @Override
            public void onEnd() {
                progressBarLayout.setVisibility(View.GONE);
            }
        }, 1.0f, 0.0f);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Called only after onKeyLongPress has checked playerFragment; getPlayer() itself is not
     * null-checked here.
     */
    private void setupSeekControls() {
        LiveVideoPlayerBaseView player = playerFragment.getPlayer();
        player.showControls(false, true);
        player.requestProgressFocus();
    }

    /**
     * Rewind and fast-forward are forwarded with a 10000 step in any mode, but D-pad left/right
     * only when not in live mode. For example, a short RIGHT on a live channel does nothing here.
     */
    private void handleSeekKey(int keyCode) {
        if (playerFragment != null && playerFragment.getPlayer() != null) {
            LiveVideoPlayerBaseView player = playerFragment.getPlayer();
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                player.handleKeyAction(keyCode, 10000);
            }
            if (!player.isLiveMode()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    player.handleKeyAction(keyCode, 10000);
                }
            }
        }
    }

    private void togglePlayPause(LiveVideoPlayerBaseView player) {
        if (!player.isPlaying()) {
            player.resumePlayback();
        } else {
            player.pausePlayback();
        }
    }

    /**
     * EventBus.register throws if the subscriber is already registered, so the check makes a
     * repeated call harmless.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Log.e("ExoLivePlayerActivity", "registerEventBus");
        }
    }

    /**
     * Position is read before stopPlayer and releasePlayer, so watchAt holds where playback
     * reached, and onRestart can seek there.
     */
    private void saveWatchPosition() {
        if (playerFragment == null) {
            return;
        }

        LiveVideoPlayerBaseView player = playerFragment.getPlayer();

        if (player == null) {
            return;
        }

        watchAt = playerFragment.getCurrentPosition();
        player.stopPlayer();
        player.releasePlayer();
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Log.e("ExoLivePlayerActivity", "unRegisterEventBus");
        }
    }

    /**
     * The program's own watchAt replaces the current value only for a logged-in user with no local
     * continue-watch record for that program id. A null program, as passed for live playback,
     * leaves watchAt as it is.
     */
    private void applyProgramWatchAt(TVProgram program) {
        if (program != null && AppUserManager.instance.isLoggedIn()) {
            if (!watchHistory.isHaveWatchData(program.getId())) {
                watchAt = program.getWatchAt();
            }
        }
    }

    /**
     * With no network, a toast is shown and no activity starts. The extra keys "video",
     * "deeplink", "watchAt" and "source" must match the ones onCreate reads.
     */
    public static void start(Activity context, OnlineResource resource, PlaybackParams fromStack, long watchAt, boolean deeplink, String source) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.play_network_error);
            return;
        }

        Intent intent = new Intent(context, ExoLivePlayerActivity.class);
        intent.putExtra("video", resource);
        FromFactory.putListInIntent(intent, fromStack);
        intent.putExtra("deeplink", deeplink);
        intent.putExtra("watchAt", watchAt);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }


    //收到退出应用的请求，延时退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(MessageEvent eventMessage) {
        // All other event codes are ignored.
        if (eventMessage.code != 10) {
            return;
        }
        // On devices and models that are not supported, the exit request is ignored and the
        // activity stays open.
        if (DeviceUtils.isSupportedDevice(TVApp.instance) || DeviceUtils.isSupportedModel()) {
            scheduleFinish();
        }
    }

    /**
     * Also reached from onLoaded when the loader returned no channel.
     */
    @Override
    public void onError(Throwable error) {
        ToastUtils.show(R.string.no_detail);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newplay);
        registerEventBus();
        // Flag stays true while this activity exists; onDestroy clears it.
        AppFlags.isActive = true;
        fragmentManager = getSupportFragmentManager();

        watchHistory = ContinueWatchDbUtils.getInstance(TVApp.instance);

        container = (ViewGroup) findViewById(R.id.container);
        progressBarLayout = (TVRelativeLayout) findViewById(R.id.rl_progressBar);
        rootLayout = (TVRelativeLayout) findViewById(R.id.rl_root_layout);
        backgroundImage = (ImageView) findViewById(R.id.background);
        maskImage = (ImageView) findViewById(R.id.mask);
        backgroundImage.setVisibility(View.VISIBLE);

        resource = (OnlineResource) getIntent().getSerializableExtra("video");
        watchAt = getIntent().getLongExtra("watchAt", 0);
        deeplink = getIntent().getBooleanExtra("deeplink", false);
        source = getIntent().getStringExtra("source");
        // Without a resource, the activity finishes before the loader is created, so
        // resourceLoader stays null; onStop checks for that.
        if (resource == null) {
            ToastUtils.show(R.string.no_detail);
            EventBus.getDefault().post(new MessageEvent(2));
            finish();
            return;
        }
        resourceLoader = new ChannelDataLoader(resource, this);
        resourceLoader.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restoreDensity();
        unregisterEventBus();
        AppFlags.isActive = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the fragment and its player exist, and while a login mask is shown, keys get
        // default handling.
        if (null == playerFragment || playerFragment.isPlayerNull() || playerFragment.loginMaskFragment != null) {
            return super.onKeyDown(keyCode, event);
        }
        LiveVideoPlayerBaseView player = playerFragment.getPlayer();
        // For a recorded program, seek keys are not acted on at key-down. startTracking is what
        // lets onKeyLongPress fire, and returning true consumes the first press, while
        // auto-repeated long-press events fall through to super. The actual seek happens on key-up
        // or long-press.
        if (null != player && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
                && !playerFragment.getPlayer().isLiveMode()) {
            //长按或短按交给onKeyLongPress，onKeyUp处理，此处不处理
            if (event.isLongPress()) {
                return super.onKeyDown(keyCode, event);
            }
            event.startTracking();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys always reach the system.
            return super.onKeyDown(keyCode, event);
        } else if (null != player && !AdUrlFactory.initialized) {
            // While the drawer is open, the play, pause and play/pause keys are consumed without
            // effect.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (playerFragment.isDrawerOpen()) {
                    return true;
                }
                player.resumePlayback();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (playerFragment.isDrawerOpen()) {
                    return true;
                }
                playerFragment.refreshPlayer();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (playerFragment.isDrawerOpen()) {
                    return true;
                }
                // When playing, this shows the controls and the pause overlay, then pauses.
                // Otherwise it resumes and hides the overlay.
                if (player.isPlaying()) {
                    player.showControls(true, false);
                    player.showPauseView();
                    player.pausePlayback();
                } else {
                    if (player.getPlayState() == PlayerState.COMPLETED) {
                        player.isLocalStreamReady();
                    }
                    player.resumePlayback();
                    player.hidePauseView();
                }
                return true;
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
                return super.onKeyDown(keyCode, event);
            } else if (KeyEvent.KEYCODE_BUTTON_A == keyCode) {
                return super.onKeyDown(keyCode, event);
            }
            else {
                // Other keys show the controls only when the drawer views exist, the key is not an
                // exit key, and the drawer is closed; CENTER also toggles play/pause. In non-live
                // mode the key is consumed, while in live mode it still goes on to super.
                if (!(playerFragment.isDrawerLayoutNull() || playerFragment.isDrawerContainerNull() || playerFragment.isExitKey(keyCode) || playerFragment.isDrawerOpen())) {
                    if (!player.isLiveMode()) {
                        player.showControls(false, true);
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            togglePlayPause(player);
                        }
                        return true;
                    } else {
                        player.showControls(false, true);
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            togglePlayPause(player);
                        }
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        // Reached when the player is null or AdUrlFactory.initialized is true.
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on a seek key shows the controls and moves focus to the progress bar
        // instead of stepping by 10 seconds. It is skipped while the login mask is shown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            Log.d("ExoLivePlayerActivity", "OnLongPress");
            if (null != playerFragment && playerFragment.loginMaskFragment == null) {
                setupSeekControls();
            }
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same guard as onKeyDown: without a player, or with the login mask shown, default
        // handling applies.
        if (null == playerFragment || playerFragment.isPlayerNull() || playerFragment.loginMaskFragment != null) {
            return super.onKeyUp(keyCode, event);
        }
        LiveVideoPlayerBaseView player = playerFragment.getPlayer();
        // Only a short press, with no FLAG_LONG_PRESS, of a seek key in non-live mode seeks: for
        // example, RIGHT calls handleKeyAction(RIGHT, 10000). A release after a long press skips
        // this and goes on to the switch below.
        if (null != player && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
            if (!playerFragment.getPlayer().isLiveMode()) {
                handleSeekKey(keyCode);
                return true;
            }
        }
        if (playerFragment == null || playerFragment.isPlayerNull()) {
            return super.onKeyUp(keyCode, event);
        }

        // Left, right and center go to the program list and are consumed even when the list is
        // null. In live mode, left and right always arrive here.
        ProgramListView programListView = playerFragment.getProgramListView();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (null != programListView) {
                    programListView.onRightKey();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (null != programListView) {
                    programListView.onCenterKey();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (null != programListView) {
                    programListView.onLeftKey();
                }
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
                // Back-type keys are always consumed; the fragment handles them only when
                // DeviceUtils.shouldHandleBack() allows.
                if (DeviceUtils.shouldHandleBack()) {
                    playerFragment.handleBackPress();
                }
                return true;

            case KeyEvent.KEYCODE_MENU:
                // The drawer toggles unless the player is IDLE or PREPARING, and MENU still goes
                // on to super afterwards.
                if (null == player || (player.getPlayState() != PlayerState.IDLE && player.getPlayState() != PlayerState.PREPARING)) {
                    playerFragment.toggleDrawer();
                }
                break;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (playerFragment == null) {
            return;
        }

        LiveVideoPlayerBaseView player = playerFragment.getPlayer();

        if (player == null) {
            return;
        }
        // Only stops here; releasing happens in onStop through saveWatchPosition.
        player.stopPlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playerFragment == null) {
            return;
        }

        LiveVideoPlayerBaseView player = playerFragment.getPlayer();
        if (player == null) {
            return;
        }

        // playerFragment is set only in playChannel, which runs after channel is assigned, so
        // channel is loaded whenever this line is reached. The player is rebuilt and then seeks to
        // the position saved in onStop.
        player.createPlayer(channel);

        playerFragment.seekTo(watchAt);
    }

    @Override
    protected boolean shouldScaleDisplayDensity() {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("ExoLivePlayerActivity", "onRestoreInstanceState_savedInstanceState==null?" + (savedInstanceState == null));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("ExoLivePlayerActivity", "onSaveInstanceState_outState==null?" + (outState == null));
        // super is called only with a non-null bundle.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a load still in progress; the loader is null when onCreate returned early.
        if (resourceLoader != null) {
            resourceLoader.cancel();
        }
        // Stores the current position in watchAt and releases the player.
        saveWatchPosition();
    }


    /**
     * A result without a channel is reported, with the program id or " null", and then ends the
     * activity through onError. Otherwise, no program, a program not started, expired, or live,
     * and an ended program without VOD all play the channel live, with a toast and analytics for
     * the unavailable cases. Only an ended program with VOD plays the program itself. A program
     * matching none of these status checks starts no playback, and the progress overlay stays.
     */
    @Override
    public void onLoaded(ChannelDataLoader.LoadState f) {
        if (f.getChannel() == null) {
            OnlineResource detail = f.getProgram();
            IllegalStateException exception = new IllegalStateException("channel is null. program id: "
                    + (detail == null ? " null" : detail.getId()));
            Tracker.reportException(exception);
            onError(exception);
            return;
        }
        this.loadResult = f;

        this.program = f.getProgram();
        this.channel = this.loadResult.getChannel();

        this.playParams = this.getPageInfo();
        if (this.program == null) {
            // The program is cleared on the loader result too, so the fragment receives no program
            // through either argument.
            this.loadResult.clearProgram();
            this.noProgram = true;
            this.program = null;
            this.playParams = this.playParams.append(FromFactory.createLivePlayback(this.channel));
            this.playChannel(this.channel, null, this.loadResult);
        } else {
            this.playParams = this.playParams.append(FromFactory.createLivePlayback(this.program));
            if (this.program.isNotStarted()) {
                ToastUtils.showText(this.getString(R.string.unavailable_program_live));
                AnalyticsEvents.sendProgramNotAvailable(this.program.getId());
                // Passing a null program to playChannel leaves watchAt at its current value.
                this.playChannel(this.channel, null, this.loadResult);
            } else if (this.program.isStatusExpired()) {
                ToastUtils.show(R.string.unavailable_program_live);
                AnalyticsEvents.sendProgramNotAvailable(this.program.getId());
                this.playChannel(this.channel, null, this.loadResult);
            } else if (this.program.isStatusLive()) {
                this.playChannel(this.channel, null, this.loadResult);
            } else if (this.program.isEnded()) {
                if (this.program.isVodEnabled()) {
                    // Only path that plays the program, so only here can applyProgramWatchAt
                    // replace watchAt with the program's stored position.
                    this.playChannel(this.channel, this.program, this.loadResult);
                } else {
                    AnalyticsEvents.sendProgramNotAvailable(this.program.getId());
                    ToastUtils.show(R.string.unavailable_program_live);
                    this.playChannel(this.channel, null, this.loadResult);
                }
            }
        }
    }
}
