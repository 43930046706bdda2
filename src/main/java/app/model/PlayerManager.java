/*
 * Keeps track of which media players may play, and when, by binding each player to the
 * ContextState of an owner: an activity, a fragment, the manager itself or its class. Activity
 * lifecycle callbacks, fragment visibility calls and system broadcasts flip an owner's foreground
 * flag through pauseContext and resumeContext. Those methods then call onFocusLost or
 * onFocusRecovered on every player bound to that owner. requestPlay decides between activePlayers,
 * whose tail is the top player, and backgroundPlayers, and it evicts or suspends the others. Audio
 * focus changes pause or resume whichever foreground player sits highest in activePlayers.
 */
package app.model;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.player3.CdnTrackers;
import app.resource2.VideoResource;

import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;

import tracking.Tracker;
import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayerManager implements AudioManager.OnAudioFocusChangeListener {
    private static PlayerManager instance;
    private Application application;
    /**
     * Several players can map to the same ContextState instance, so changing that one foreground
     * flag affects every player bound to the owner at once.
     */
    private Map<BasePlayer, ContextState> playerContexts = new HashMap<>();
    /**
     * Keyed by owner identity. An owner has no entry until it is registered here, and bindContext
     * rejects unregistered owners.
     */
    private Map<Object, ContextState> contextStates = new HashMap<>();
    private AudioFocusRequester audioFocus;
    /**
     * Ordered by priority: the last element is the top player, as moveToFront and requestPlay
     * append to the tail.
     */
    private LinkedList<BasePlayer> activePlayers = new LinkedList<>();
    private LinkedList<BasePlayer> backgroundPlayers = new LinkedList<>();
    /**
     * Screen state as seen by the receiver: false after screen off and true again only after user
     * present.
     */
    private boolean foreground = true;
    private int resumedCount;
    /**
     * Owners whose resume was deferred while the screen was off on API 19 and below. The
     * references are weak, so a queued owner can still be collected.
     */
    private List<WeakReference<Object>> weakContexts = new LinkedList<>();
    private boolean releaseOnLeak = true;
    private RestartState restartState = RestartState.NONE;
    /**
     * Passed as the notify argument to onFocusLost when an owner pauses, except where pauseContext
     * forces it to true.
     */
    private boolean pauseAudio;
    private final IntentFilter filter;
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            Logger.i("PlayerManager", "onReceive action: " + action);
            // Audio becoming noisy, such as headphones being unplugged, drops focus only for the
            // highest foreground player and does not notify.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                BasePlayer player = getForegroundPlayer();
                if (player != null) player.onFocusLost(false);
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The headset-plug broadcast reports 1 in "state" when a headset is connected.
                // Unplugging is handled by the noisy branch above.
                int state = intent.getIntExtra("state", 0);
                boolean pluggedIn = state == 1;
                if (pluggedIn) {
                    BasePlayer player = getForegroundPlayer();
                    if (player != null) player.onFocusRecovered();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) setForeground(false);
            else if (action.equals(Intent.ACTION_SCREEN_ON)) ;
            else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                setForeground(true);
            }

        }
    };

    public PlayerManager(Application app) {
        application = app;
        audioFocus = new AudioFocusRequester(app, this);
        // The manager and its class are registered as owners that start in the foreground, so
        // players can bind to them without an activity or fragment.
        contextStates.put(this, new ContextState(this, true));
        contextStates.put(PlayerManager.class, new ContextState(PlayerManager.class, true));
        filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // The receiver and the lifecycle callbacks are registered on the application and are never
        // unregistered here, so they last as long as the process.
        app.registerReceiver(noisyReceiver, filter);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities start registered as background and turn foreground on their first
                // resume. An activity created before this manager existed never gets an entry, so
                // bindContext throws for it.
                contextStates.put(activity, new ContextState(activity, false));
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Counts activities that are currently resumed. onActivityStopped relies on it
                // reaching zero to know that the app has no resumed activity left.
                ++resumedCount;
                dispatchResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                --resumedCount;
                pauseContext(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Once no activity is resumed, every bound player whose owner is still marked
                // background loses focus without notification. Players of owners still marked
                // foreground, such as the manager itself, are left alone.
                if (resumedCount == 0) {
                    for (Map.Entry<BasePlayer, ContextState> entry : playerContexts.entrySet()) {
                        ContextState value = entry.getValue();
                        if (value == null) {
                            Tracker.reportException(new IllegalStateException("Player context is null."));
                            continue;
                        } else if (value.foreground) {
                            continue;
                        }
                        BasePlayer player = entry.getKey();
                        player.onFocusLost(false);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                onContextDestroyed(activity);
            }
        });
    }

    private void requestFocus() {
        // Skips the request when focus is already held, so repeated play requests do not
        // re-request it.
        boolean hasFocus = audioFocus.hasFocus();
        if (hasFocus) return;
        audioFocus.request();
    }

    private void dispatchResume(Object context) {
        // On API 19 and below, contexts resumed while the screen is off are resumed later
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // When the screen is off, the owner is queued in weakContexts and later resumed by
            // setForeground(true). Otherwise it resumes now.
            if (foreground) {
                resumeContext(context);
            } else {
                weakContexts.add(new WeakReference<>(context));
            }
        } else {
            resumeContext(context);
        }
    }

    /**
     * An activity takes precedence over a fragment. A player built with neither stays unbound, so
     * requestPlay reports it and returns false until bindContext is called.
     */
    private <T extends BasePlayer> T createPlayer(Builder builder) {
        PlayerController.PlayerFactory factory = CdnTrackers.createFactory(builder.resource, builder.tag);
        PlayerController player = new PlayerController(builder.context, factory);
        if (builder.activity != null) {
            bindContext(player, builder.activity);
        } else if (builder.fragment != null) {
            bindContext(player, builder.fragment);
        }
        player.setHost(builder.listener);
        player.setPlayInfos(builder.playInfoList);
        afterCreate(builder, player);
        return (T) player;
    }

    private void afterCreate(Builder builder, BasePlayer player) {
        // Players not set to auto-play start muted.
        player.setMuted(!builder.autoPlay);
    }

    public static PlayerManager getInstance() {
        // Created lazily on first access, using the application from TVApp.
        if (instance == null) instance = new PlayerManager(TVApp.getApp());
        return instance;
    }

    /**
     * Walks activePlayers from the tail and returns the highest-priority player whose owner is
     * foreground. Entries without a state are reported and skipped, and null is returned if none
     * qualify.
     */
    private BasePlayer getForegroundPlayer() {
        if (activePlayers.isEmpty()) return null;
        BasePlayer result = null;
        BasePlayer p;
        Iterator<BasePlayer> iterator = activePlayers.descendingIterator();
        while (iterator.hasNext()) {
            p = iterator.next();
            ContextState state = playerContexts.get(p);
            if (state == null) {
                Tracker.reportException(new IllegalStateException("Player context is null."));
            } else if (state.foreground) {
                result = p;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the newest active player owned by the given object, comparing by identity. It
     * ignores backgroundPlayers and the foreground flag.
     */
    private BasePlayer findPlayerForContext(Object context) {
        for (Iterator<BasePlayer> it = activePlayers.descendingIterator(); it.hasNext(); ) {
            BasePlayer player = it.next();
            ContextState state = playerContexts.get(player);
            if (state != null && state.owner == context) {
                return player;
            }
        }
        return null;
    }

    /**
     * Players still bound when their owner goes away are reported, unbound and removed from both
     * lists. Releases run after the loop, so no list is being iterated while players are
     * released.
     */
    private void onContextDestroyed(Object context) {

        List<BasePlayer> releases = new LinkedList<>();
        for (Iterator<Map.Entry<BasePlayer, ContextState>> iterator = playerContexts.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<BasePlayer, ContextState> entry = iterator.next();
            ContextState state = entry.getValue();
            if (state != null && state.owner == context) {
                BasePlayer player = entry.getKey();
                Logger.i("PlayerManager", "player may leak. %s", player);
                Tracker.reportException(new IllegalStateException("player may leak." + context.getClass().getSimpleName()));
                iterator.remove();
                activePlayers.remove(player);
                backgroundPlayers.remove(player);
                if (releaseOnLeak) releases.add(player);
            }
        }
        for (BasePlayer p : releases) {
            p.release();
        }
        // Removing the owner's entry last means any later bindContext with this owner throws.
        contextStates.remove(context);
    }

    private void pauseContext(Object context) {
        Logger.i("PlayerManager", "onContextPause");
        // A pause cancels any resume still queued for this owner, so the deferred resume in
        // setForeground will not revive it.
        for (Iterator<WeakReference<Object>> iterator = weakContexts.iterator(); iterator.hasNext(); ) {
            if (iterator.next().get() == context) iterator.remove();
        }

        // An owner already in the background, or already detached (a fragment's view destroyed
        // after its stop), returns here, so repeated pauses do nothing.
        ContextState state = contextStates.get(context);
        if (state == null || !state.foreground) return;
        // Activities always notify on API 23 and below. Fragments and other owners use pauseAudio.
        boolean notify = pauseAudio;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (!(context instanceof Fragment)) {
                if (context instanceof Activity) notify = true;
            }
        }
        // Cleared before the callbacks run, so any requestPlay made from onFocusLost already sees
        // the owner as background.
        state.foreground = false;
        for (BasePlayer p : activePlayers) {
            ContextState s = playerContexts.get(p);
            if (s != null) {
                if (s.owner == context) p.onFocusLost(notify);
            }
        }
        for (BasePlayer p : backgroundPlayers) {
            ContextState s = playerContexts.get(p);
            if (s != null) {
                if (s.owner == context) p.onFocusLost(notify);
            }
        }

        // Only on API 23 and below does an activity pause also reach players owned by fragments
        // whose f.getActivity() is that activity. Those fragments' own states stay foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) return;
        if (!(context instanceof Activity)) return;
        // Also pause players owned by fragments of the paused activity
        for (Map.Entry<BasePlayer, ContextState> entry : playerContexts.entrySet()) {
            state = entry.getValue();
            if (state.owner instanceof Fragment) {
                Fragment f = (Fragment) state.owner;
                Object host = f.getActivity();
                if (host == context) {
                    for (BasePlayer p : activePlayers) {
                        ContextState s = playerContexts.get(p);
                        if (s != null) {
                            if (s.owner == f) p.onFocusLost(true);
                        }
                    }
                    for (BasePlayer p : backgroundPlayers) {
                        ContextState s = playerContexts.get(p);
                        if (s != null) {
                            if (s.owner == f) p.onFocusLost(true);
                        }
                    }
                }
            }

        }
    }

    private void resumeContext(Object context) {
        Logger.i("PlayerManager", "onContextResume");
        ContextState state = contextStates.get(context);
        // Already-foreground or unknown owners return early, which makes repeated resumes do
        // nothing.
        if (state == null || state.foreground) return;
        state.foreground = true;

        // From activePlayers, only the single newest player owned by this context is recovered. In
        // contrast, every background player it owns is recovered below.
        BasePlayer player = findPlayerForContext(context);
        if (player != null) {
            player.onFocusRecovered();
        }
        // Matching players are collected into a copy before any callback runs, so a callback that
        // changes backgroundPlayers does not disturb the iteration.
        List<BasePlayer> temp = new LinkedList<>();
        for (BasePlayer p : backgroundPlayers) {
            state = playerContexts.get(p);
            if (state != null && state.owner == context) {
                temp.add(p);
            }
        }
        for (BasePlayer p : temp) {
            p.onFocusRecovered();
        }
    }

    private void setForeground(boolean foreground) {
        boolean old = this.foreground;
        this.foreground = foreground;
        // The manager's own ContextState follows the screen, so players bound to the manager pause
        // on screen off and recover on user present.
        if (foreground) resumeContext(this);
        else pauseContext(this);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Deferred owners are flushed only on a real off-to-on transition. The whole queue is
            // then cleared, including references already collected.
            if (!old && foreground) {
                for (WeakReference<Object> ref : weakContexts) {
                    Object context;
                    if ((context = ref.get()) != null) resumeContext(context);
                }
                weakContexts.clear();
            }
        }
    }

    /**
     * Removing first keeps each player in the list once and puts it at the tail, which is the top.
     */
    private void moveToFront(BasePlayer player) {
        activePlayers.remove(player);
        activePlayers.add(player);
    }

    public void unbindPlayer(BasePlayer player) {
        // Only the binding is dropped. The player stays in activePlayers or backgroundPlayers,
        // where lookups find no state for it.
        ContextState state = playerContexts.remove(player);
    }

    public void bindContext(BasePlayer player, Object context) {
        // Rebinding a player replaces its previous owner. The owner must already be in
        // contextStates, or this throws.
        if (context == null) throw new IllegalArgumentException("context is null.");
        ContextState cs = contextStates.get(context);
        if (cs == null) throw new IllegalArgumentException("context bind is null.");
        playerContexts.put(player, cs);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // On gain, playback resumes only when the host says it was paused by an earlier loss, so
        // focus gain does not start a player the user paused.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            BasePlayer player = getForegroundPlayer();
            if (player != null && player.getHost() instanceof FocusHandler && ((FocusHandler) player.getHost()).isPausedByFocusLoss())
                ((FocusHandler) player.getHost()).onFocusRegained();
        } else if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            BasePlayer player = getForegroundPlayer();
            if (player != null) {
                if (player.isPlaybackStarted()) {
                    if (player.getHost() instanceof FocusHandler)
                        ((FocusHandler) player.getHost()).markPausedByFocusLoss();
                    player.pauseIfPlaying();
                }
            }
        }
    }

    public void attachFragment(Fragment fragment) {
        // Fragments register as background, so onFragmentVisibilityChanged(f, true) is needed
        // before their players may play.
        contextStates.put(fragment, new ContextState(fragment, false));
    }

    public void detachFragment(Fragment fragment) {
        // Treated like a destroyed owner: players still bound are reported, dropped from both
        // lists and released when releaseOnLeak is set.
        onContextDestroyed(fragment);
    }

    public void onFragmentVisibilityChanged(Fragment f, boolean v) {
        // Becoming visible goes through dispatchResume, so on API 19 and below it is deferred
        // while the screen is off.
        if (v) dispatchResume(f);
        else pauseContext(f);
    }

    /**
     * Unlike unbindPlayer, this drops the player from both lists as well as from the binding map.
     */
    public void removePlayer(BasePlayer player) {
        backgroundPlayers.remove(player);
        activePlayers.remove(player);
        ContextState ctx = playerContexts.remove(player);
    }

    /**
     * Returns true when the player may start now. For a background owner it returns false but
     * still reorders the player, so that resumeContext recovers it later: a non-seekable player
     * becomes the newest active player found by findPlayerForContext, and a seekable one moves to
     * the background tail.
     */
    public boolean requestPlay(BasePlayer who) {
        ContextState state = playerContexts.get(who);
        if (state == null) {
            Tracker.reportException(new IllegalStateException("Player context is null."));
            return false;
        }
        if (!state.foreground) {
            boolean seekable = who.isSeekable();
            if (!seekable) moveToFront(who);
            else {
                backgroundPlayers.remove(who);
                backgroundPlayers.add(who);
            }
            return false;
        }

        boolean seekable = who.isSeekable();
        ContextState pool = null;
        BasePlayer top;
        if (seekable) {
            backgroundPlayers.remove(who);
            // Background players that share this player's exact ContextState are kept playing.
            // Other background players that have not started yet lose focus.
            if (who.canSeek()) pool = playerContexts.get(who);
            for (BasePlayer p : backgroundPlayers) {
                if (pool != null) {
                    state = playerContexts.get(p);
                    if (pool == state) p.setPlayingState(true);
                    else if (!p.isPlaybackStarted()) p.onFocusLost(true);
                } else if (!p.isPlaybackStarted() && !p.isBuffering()) p.onFocusLost(true);
            }
            // The requester is muted because players on the seekable path play in the background
            // alongside others.
            who.setMuted(true);
            List<BasePlayer> temp = new LinkedList<>();
            for (BasePlayer p : backgroundPlayers) {
                if (p.hasVideo()) temp.add(p);
            }
            // With three or more video players in the background, release the lowest-priority one
            if (temp.size() >= 3) {
                Collections.sort(temp, new Comparator<BasePlayer>() {
                    @Override
                    public int compare(BasePlayer o1, BasePlayer o2) {
                        ContextState s1 = playerContexts.get(o1);
                        ContextState s2 = playerContexts.get(o2);
                        int a1 = o1.getRendererCount();
                        int a2 = o2.getRendererCount();
                        // A foreground owner adds 65535 so it outranks any background player. For
                        // example, foreground A with 2 renderers scores 65537, background B with 3
                        // scores 3, and C with 1 scores 1. The descending order is then A, B, C,
                        // and C is evicted.
                        a1 = s1 != null && s1.foreground ? a1 + 65535 : a1;
                        a2 = s2 != null && s2.foreground ? a2 + 65535 : a2;
                        return a2 - a1;
                    }
                });
                BasePlayer last = ((LinkedList<BasePlayer>) temp).getLast();
                Logger.i("PlayerManager", "release :player.");
                last.onFocusLost(true);
            }

            backgroundPlayers.add(who);
            return true;
        } else top = activePlayers.isEmpty() ? null : activePlayers.getLast();
        // If the player is already on top, only audio focus is (re)requested.
        if (top == who) {
            requestFocus();
            return true;
        }
        // Reused here to mean "not live". Other active players get setPlayingState(true) for VOD
        // and false for a live stream before the requester becomes top.
        seekable = !who.isLive();
        activePlayers.remove(who);
        for (BasePlayer p : activePlayers) p.setPlayingState(seekable);
        activePlayers.add(who);
        // Background players that have not started lose focus. Those already playing are
        // suspended, not released.
        for (BasePlayer p : backgroundPlayers) {
            if (!p.isPlaybackStarted()) p.onFocusLost(true);
            else p.suspendPlayback();
        }
        requestFocus();
        return true;
    }

    public enum RestartState {
        NONE, PENDING_RESTART, RESTARTED
    }

    public static class Builder {
        private List<PlayInfo> playInfoList;
        private OnlineResource resource;
        private ResourceType type;
        private boolean autoPlay;
        private boolean keepAlive;
        private Context context;
        private Fragment fragment;
        private Activity activity;
        private BasePlayer.PlayerHost listener;
        private String tag;

        public <T extends BasePlayer> T build() {
            if (this.resource != null) {
                // The type is copied from whichever resource was set last, via setPlayInfoSource
                // or setOnlineResource.
                this.type = resource.getType();
            }
            // Always goes through the singleton, so building a player also creates the manager and
            // its registrations on first use.
            return (T) getInstance().createPlayer(this);
        }

        public Builder setPlayInfoSource(VideoResource video) {
            // Sets both the play list and the resource. A later setOnlineResource replaces the
            // resource but keeps this list.
            playInfoList = video.playInfoList();
            resource = video;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setOnlineResource(OnlineResource resource) {
            this.resource = resource;
            return this;
        }

        public Builder setListener(BasePlayer.PlayerHost listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Owner and foreground are shared by every player bound to this instance. Owner is compared by
     * identity when matching players to a context.
     */
    public static class ContextState {
        private Object owner;
        private boolean foreground;

        public ContextState(Object owner, boolean fg) {
            this.owner = owner;
            this.foreground = fg;
        }
    }
}
