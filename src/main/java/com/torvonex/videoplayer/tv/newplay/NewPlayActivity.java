/*
 * Shows one title as a detail page, a player, or both, for a card passed in the intent or parsed
 * from a deep-link URI. onCreate calls parseIntent, which works out the card and a detail type and
 * id, and then dispatchTargetPage. That step starts a DetailLoader whose callbacks fill
 * videoResource, tvShowResource and detailResource, may swap in a continue-watching episode, and
 * end in showPlayerContent, which adds PlayerFragment and DetailFragment and hides one of them.
 * Key events, EventBus messages and lifecycle callbacks then move between detail and player using
 * the shared showingDetail, contentShown and requesting flags and one Handler for delayed reveals.
 * The Handler is cleared when the activity stops or is destroyed.
 */
package com.torvonex.videoplayer.tv.newplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.ad.AdState;
import app.base.BaseActivity;
import java.util.concurrent.CancellationException;
import app.media.info.CollectionUtils;
import app.media.info.AppUserManager;
import app.tv.bean.HomeCard;
import app.media.info.ResourceTypes;
import com.torvonex.videoplayer.tv.config.AutoPlayConfig;
import app.tv.bean.DetailLoader;
import app.tv.bean.ResourceDetail;
import app.tv.bean.VideoDetail;
import app.resource2.MessageEvent;
import app.resource2.PosterProvider;
import app.resource2.VideoResource;
import app.tracking.PlaybackParams;
import app.tracking.FromFactory;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.Poster;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceCollection;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvSeason;
import com.torvonex.videoplayer.tv.home.view.TrailerView;
import com.torvonex.videoplayer.tv.layout.LayoutUtils;
import com.torvonex.videoplayer.tv.layout.TVRelativeLayout;
import com.torvonex.videoplayer.tv.media.player.info.PlaybackInfoProvider;
import com.torvonex.videoplayer.tv.media.player.listener.ConfirmListener;
import player.PlayerState;
import com.torvonex.videoplayer.tv.playback.view.PlayerHud;
import com.torvonex.videoplayer.tv.retry.RetryActivity;
import com.torvonex.videoplayer.tv.retry.RetryCallback;
import com.torvonex.videoplayer.tv.subscriptions.SubscriptionChecker;
import com.torvonex.videoplayer.tv.util.AnimHelper;
import app.util3.DeviceUtils;
import util.crypto.NetworkUtil;
import app.util3.AppInfo;
import app.util3.PosterImages;
import app.util3.ToastUtils;
import com.torvonex.videoplayer.tv.util.VideoInfoHelper;
import android.content.SharedPreferences;
import app.db.ContinueWatchDbUtils;
import app.dialog.AgeVerificationDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PlaybackInfoProvider only by passing getInfoList through to the current player
 * fragment.
 */
public class NewPlayActivity extends BaseActivity implements PlaybackInfoProvider {
    private TVRelativeLayout progressBar;
    private ImageView background;
    private ImageView mask;
    private FragmentManager fragmentManager;
    /**
     * Reused only by showPlayerContent, which builds one transaction that adds both fragments and
     * hides one of them.
     */
    private FragmentTransaction fragmentTransaction;
    private ViewGroup fragmentContainer;

    /**
     * Created by prepareVideo, or by showPlayerContent on detail pages. revealPlayer,
     * switchToDetail and handleLongPressSeek dereference it, so they expect content to have been
     * set up first.
     */
    public PlayerFragment playerFragment;
    /**
     * Created only in showPlayerContent, and not for third-party deep links. Code that uses it
     * checks it for null.
     */
    public DetailFragment detailFragment;

    private DetailLoader detailLoader;
    private Handler handler;
    private AgeVerificationDialog authDialog;

    /**
     * The item to play. It can come from the "video" extra, from the detail feed, from a
     * continue-watching episode, or from the card itself on deep-link devices.
     * createPlayerFragment always reads this field.
     */
    public VideoResource videoResource;
    private OnlineResource containerResource;
    /**
     * Comes from the "cardItem" extra or is built from the intent URI. Its type decides the detail
     * type and id and the player context, so most paths expect it to be non-null after
     * parseIntent.
     */
    public OnlineResource cardResource;
    /**
     * The last loaded detail, either VideoDetail or ResourceDetail. It is passed to DetailFragment
     * and searched for the first episode.
     */
    public OnlineResource detailResource;
    public OnlineResource tvShowResource;
    /**
     * The self profile of a continue-watching episode. It is preferred as the player context when
     * the card is a TV episode.
     */
    public OnlineResource episodeProfile;
    /**
     * Continue-watching store. Its saved position takes precedence over the position reported by
     * the server.
     */
    public ContinueWatchDbUtils watchHistoryCache;
    public SharedPreferences settingsCache;

    public PlaybackParams feedContainer;
    /**
     * detailType and detailId are used to build detailUrl. playFirstLevelInfo can repoint them at
     * a parent show.
     */
    public String detailType, detailUrl, detailId;
    /**
     * Values handled in the code are "video", "bannerPlay", "detail" and "bannerDetail". An empty
     * value makes onCreate finish.
     */
    private String targetPage;
    public Intent intent;
    private String rating;

    private long watchAt = 0;
    /**
     * Key handlers branch on this flag: while it is true only the back key gets special handling,
     * and while it is false the player HUD takes input.
     */
    public boolean showingDetail = true;
    /**
     * Set once the fragments have been committed or a banner has been added. After that the back
     * key on the detail page hides the player instead of leaving.
     */
    private boolean contentShown = false;
    /**
     * Set before every detail or episode load and cleared in onDestroy. Episode-loader callbacks
     * check it, so results that arrive after destroy are dropped.
     */
    private boolean requesting = false;
    public boolean fromTvShowEpisode = false;

    public boolean resumable = true;
    public boolean autoPlay = true;
    /**
     * Cleared when the detail page slides away. While it is false, event code 7 no longer
     * reschedules revealDetailDelayed.
     */
    public boolean resumeAllowed = true;
    /**
     * switchToDetail clears this so that onResume does not refresh the player while the detail
     * page is in front.
     */
    public boolean refreshOnResume = true;
    public boolean deepLink = false;
    public boolean restarting = false;

    /**
     * Zero means that resumeDetailPage and the code-7 event hide the detail page on the next
     * Handler turn.
     */
    private int resumeDelay = 0;
    /**
     * Passed to postDelayed, which takes milliseconds, so auto-play starts five seconds after the
     * detail page appears.
     */
    private int autoPlayDelay = 5000;

    private String source = "";
    /**
     * tpDeepLinkFlag and tpSourceFlag start false and are always reassigned together. tpSourceFlag
     * is passed to every PlayerFragment, while tpDeepLinkFlag skips the poster and the detail
     * fragment.
     */
    private Boolean tpDeepLinkFlag = false;
    private Boolean tpSourceFlag  = tpDeepLinkFlag;

    public TVRelativeLayout rootLayout;

    /**
     * Callback for AgeVerificationDialog. When access is allowed, the prepared player starts at
     * its own start position. When it is refused, the normal episode lookup continues. When the
     * dialog is cancelled, the detail page exits, or the event is posted, and the activity
     * finishes.
     */
    private ConfirmListener playerListener= new ConfirmListener() {
        @Override
        public void onConfirm(boolean isAllow) {
            if (isAllow) {
                // start play
                if (playerFragment!=null) {
                    playerFragment.startPlayback(playerFragment.startPosition);
                }
            } else {
                // A refusal still leads to showPlayerContent through loadTvShowEpisode, so the
                // detail page is built either way.
                loadTvShowEpisode(false, false);
            }
        }

        @Override
        public void cancel() {
            if (null != detailFragment) {
                detailFragment.exit();
            } else {
                EventBus.getDefault().post(new MessageEvent(2));
            }
            finish();
        }
    };

    /**
     * Called from onKeyDown only while the detail page is showing. When content has been shown,
     * the player is hidden, the detail fragment exits, and true is returned so the framework does
     * nothing more. Before that, the event is posted and default handling runs.
     */
    private boolean onBackKey(int keyCode, KeyEvent event) {
        if (contentShown) {
            fragmentManager.beginTransaction().hide(playerFragment).commit();
            if (detailFragment != null) {
                detailFragment.exit();
            }
            return true;
        } else {
            EventBus.getDefault().post(new MessageEvent(2));
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fades progressBar out with the arguments 1 and 0, the reverse of showProgressBar. It is set
     * to GONE only in the end callback, so the fade stays visible.
     */
    private void hideProgressBar() {
        AnimHelper.fadeWithCallback(progressBar, new AnimHelper.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                progressBar.setVisibility(View.GONE);
            }
        }, 1, 0);
    }

    /**
     * Builds a preloading player for "video" and banner pages. The resume position is chosen in
     * this order: a saved continue-watching position beats everything, then a logged-in user's
     * server position, then the "watchAt" extra. For example, if the extra is 30000 and the cache
     * holds 45000 for the card id, 45000 is used. It needs cardResource to be non-null.
     */
    private void prepareVideo() {
        if (this.videoResource==null) {
            this.videoResource = (VideoResource) intent.getSerializableExtra("video");
        }
        containerResource = (OnlineResource) intent.getSerializableExtra("container");
        watchAt = intent.getLongExtra("watchAt", 0);
        // An extra of 0 is read as "not given" and falls back to the cache, but the next check can
        // overwrite it again.
        if (watchAt==0) {
            watchAt = watchHistoryCache.getWatchAt(cardResource.getId());
        }
        if (watchHistoryCache.isHaveWatchData(cardResource.getId())) {
            watchAt = watchHistoryCache.getWatchAt(cardResource.getId());
        } else if (AppUserManager.INSTANCE.isLoggedIn()) {
            // A VideoResource card carries its own server position. Otherwise the position of the
            // "video" extra is used.
            if (cardResource instanceof VideoResource) {
                watchAt = ((VideoResource) cardResource).getWatchAt();
            } else if (videoResource!=null) {
                watchAt = videoResource.getWatchAt();
            }
        }
        // On deep-link devices the card itself is both the video and the container, so the card
        // must be a VideoResource here.
        if (DeviceUtils.supportsDeepLink() && deepLink) {
            videoResource = (VideoResource) cardResource;
            containerResource = cardResource;
        }
        // Without a "container" extra the card is its own context, so the player never gets a null
        // context here.
        if (containerResource == null) {
            containerResource = cardResource;
        }
        // isPreload is true and autoPlay false, unlike the fragment that showPlayerContent creates
        // for detail pages.
        playerFragment = createPlayerFragment(containerResource, watchAt, true, false, cardResource);
    }

    /**
     * Starts playback and shows the player, then schedules the detail page to slide away after
     * resumeDelay. postDetailRefresh runs this for auto-play.
     */
    private void resumeDetailPage() {
        revealPlayer();
        revealDetailDelayed(resumeDelay);
    }

    /**
     * "video" prepares the player before the detail loads, so showPlayerContent reuses it instead
     * of making a new one. "bannerPlay" skips the detail load entirely. Any other page loads the
     * detail and leaves player creation to showPlayerContent.
     */
    private void dispatchTargetPage() {
        if (this.targetPage.equals("video")) {
            showProgressBar();
            prepareVideo();
            loadDetailAndPlay();
        } else if (targetPage.equals("bannerPlay")) {
            playBanner();
        } else {
            showProgressBar();
            loadDetailAndPlay();
        }
    }

    /**
     * Shows the controls and starts continuous seeking for a held left, right, fast-forward or
     * rewind key. The caller ignores the return value.
     */
    private boolean handleLongPressSeek() {
        PlayerHud hud = playerFragment.getHud();
        hud.showControls(false, true);
        hud.startLongSeek();
        return true;
    }

    /**
     * Handles the short-press path of onKeyUp. Rewind and fast-forward seek unless an overlay has
     * focus. Left and right move the overlay focus when it has focus, and otherwise seek when the
     * controls are hidden. For example, DPAD_RIGHT with no overlay focus and hidden controls
     * reaches the last branch and calls seekByKey(KEYCODE_DPAD_RIGHT, 10000).
     */
    private void handleSeekKeyUp(int keyCode) {
        if (playerFragment == null || playerFragment.getHud() == null) {
            return;
        }
        PlayerHud hud = playerFragment.getHud();
        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            if (playerFragment.isOverlayFocused()) {
                return;
            }
            hud.seekByKey(keyCode, 10000);
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            if (playerFragment.isOverlayFocused()) {
                return;
            }
            hud.seekByKey(keyCode, 10000);
        }
        if (playerFragment.isOverlayFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                playerFragment.moveFocusLeft();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                playerFragment.moveFocusRight();
            }
        }
        // Only left and right with hidden controls seek here. Other keys and visible controls fall
        // through to the empty branch.
        if (hud.isControlsShowing() || ( keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // do nothing
        } else {
            hud.seekByKey(keyCode, 10000);
        }
    }

    private void toggleHudPlayPause(PlayerHud hud) {
        if (hud.isPaused()) {
            hud.play();
        } else {
            hud.pause();
        }
    }

    /**
     * The guard is needed because EventBus throws when the same subscriber is registered twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
            Log.e("NewPlayActivity", "registerEventBus");
        }
    }

    /**
     * First-stage load. A VideoDetail gives the feed, its rating and the self profile. A
     * ResourceDetail gives the feed and the show, and playFirstLevelInfo may start a second load
     * for the parent show. Both paths then either open the age gate or continue to
     * loadTvShowEpisode. When offline, no request starts and the retry screen is shown instead.
     * Its retry runs this same detailLoader.
     */
    private void loadDetailAndPlay() {
        detailLoader = new DetailLoader(detailType, detailUrl);
        detailLoader.setListener(new DetailLoader.DetailLoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onError(int failReason, Throwable error) {
                // Cancellation errors are not shown as failures. Every other error opens the retry
                // screen.
                if (!(error instanceof CancellationException)) {
                    showRetryScreen();
                }
            }

            @Override
            public void onSuccess(boolean isCache, OnlineResource resource) {
                detailResource = resource;
                if (detailResource instanceof VideoDetail) {
                    VideoDetail detail = (VideoDetail)detailResource;
                    videoResource = detail.getFeed();
                    if (videoResource != null) {
                        rating = videoResource.getRating();
                    }
                    tvShowResource = detail.getSelfProfile();
                    // When both the feed and the show are missing, this finishes the activity and
                    // stops the callback.
                    if (finishIfNoDetail(videoResource, tvShowResource)) return;
                    // Runs before the age check so that a rating missing from the feed can be
                    // filled from the first episode.
                    applyFirstEpisode(detailResource);
                    showPoster(videoResource);
                } else if (detailResource instanceof ResourceDetail) {
                    ResourceDetail tvShow = (ResourceDetail)detailResource;
                    videoResource = tvShow.getFeed();
                    tvShowResource = tvShow.getTvShow();
                    if (finishIfNoDetail(videoResource, tvShowResource)) return;
                    // A true result means a second load for the parent show has started. Its
                    // callback carries on the flow, so this one stops here.
                    if (playFirstLevelInfo()) return;
                    applyFirstEpisode(detailResource);
                    showPoster(tvShowResource);
                }
               
                // Only the exact rating "A" triggers the dialog, and only until AppInfo records
                // the adult confirmation.
                if (!TextUtils.isEmpty(rating) && rating.equals("A") && !AppInfo.isAdultConfirmed(NewPlayActivity.this)) {
                    showAuthDialog(false);
                } else {
                    loadTvShowEpisode(false, false);
                }
            }
        });
        if (!NetworkUtil.isConnected(TVApp.appContext)) {
            showRetryScreen();
        } else {
            requesting = true;
            detailLoader.start();
        }
    }

    /**
     * Second-stage load for the parent show found by playFirstLevelInfo. videoResource and rating
     * from the first stage are kept. Only a ResourceDetail result updates tvShowResource and the
     * poster, and the same age gate and episode lookup follow.
     */
    private void loadTvShowDetail() {
        detailLoader = new DetailLoader(detailType, detailUrl);
        detailLoader.setListener(new DetailLoader.DetailLoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onError(int failReason, Throwable error) {
                if (!(error instanceof CancellationException)) {
                    showRetryScreen();
                }
            }

            @Override
            public void onSuccess(boolean isCache, OnlineResource resource) {
                detailResource = resource;
                if (detailResource instanceof ResourceDetail) {
                    ResourceDetail tvShow = (ResourceDetail)detailResource;
                    tvShowResource = tvShow.getTvShow();
                    applyFirstEpisode(detailResource);
                    showPoster(tvShowResource);
                }

                if (!TextUtils.isEmpty(rating) && rating.equals("A") && !AppInfo.isAdultConfirmed(NewPlayActivity.this)) {
                    showAuthDialog(false);
                } else {
                    loadTvShowEpisode(false, false);
                }
            }
        });
        if (!NetworkUtil.isConnected(TVApp.appContext)) {
            showRetryScreen();
        } else {
            requesting = true;
            detailLoader.start();
        }
    }

    /**
     * Skipped for third-party deep links. The resource is cast to PosterProvider, so only types
     * that implement it can be passed. The mask is shown even when the poster list is empty.
     */
    private void showPoster(OnlineResource resource) {
        if (tpDeepLinkFlag) return;
        if (null != resource) {
            sizeBackground(background);
            List<Poster> posterList = ((PosterProvider)resource).posterList();
            if (null != posterList && posterList.size() != 0) {
                PosterImages.loadBigPicPoster(this, posterList, background, true);
            }
            mask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the background to fixed sizes from dimension resources before the poster is loaded into
     * it.
     */
    private void sizeBackground(ImageView view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = LayoutUtils.getDimensionPx(TVApp.appContext,
                R.dimen.dimens_1250px);
        layoutParams.height = LayoutUtils.getDimensionPx(TVApp.appContext,
                R.dimen.dimens_703px);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Called from onStart with true and from onStop with false. It does nothing until a player
     * fragment and its playback session exist.
     */
    private void setPlaybackActive(boolean active) {
        if (playerFragment==null) return;
        if (playerFragment.playbackSession != null) {
            playerFragment.playbackSession.setActive(active);
        }
    }

    /**
     * Searches the related flow for the first top-level SeasonResourceFlow whose first child is
     * also a SeasonResourceFlow with entries. The first entry of that child becomes the episode,
     * and show and season info is copied onto it. For example, related [banner, Flow[Flow[ep1,
     * ep2]]] picks ep1. A top-level flow whose first child is not a flow is passed over, and the
     * loop goes on to the next item.
     */
    private void applyFirstEpisode(OnlineResource resource) {
        ResourceCollection collection = null;
        if (resource instanceof ResourceDetail) {
            collection = ((ResourceDetail)resource).getRelatedFlow();
        } else if (resource instanceof VideoDetail) {
            collection = ((VideoDetail)resource).getRelatedFlow();
        }

        if (collection == null) return;
        List<OnlineResource> list = collection.getResourceList();
        if (CollectionUtils.isEmpty(list)) return;
        for (int i=0;i<list.size();i++) {
            OnlineResource resItem = list.get(i);
            if (resItem instanceof SeasonResourceFlow) {
                List<OnlineResource> itemList = ((SeasonResourceFlow)resItem).getResourceList();
                // An empty season flow is skipped instead of ending the search.
                if (CollectionUtils.isEmpty(itemList)) continue;
                resItem = itemList.get(0);
                if (resItem instanceof SeasonResourceFlow) {
                    itemList = ((SeasonResourceFlow)resItem).getResourceList();
                    if (CollectionUtils.isEmpty(itemList)) continue;
                    // Items at this depth are taken to be VideoResource.
                    VideoResource firstEpisode = (VideoResource) itemList.get(0);
                    VideoInfoHelper.applyTvShowInfo(tvShowResource, firstEpisode);
                    VideoInfoHelper.applySeasonInfo(tvShowResource, firstEpisode);
                    // A rating already taken from the feed is kept. The episode rating only fills
                    // an empty one.
                    if (TextUtils.isEmpty(rating)) {
                        rating =  firstEpisode.getRating();
                    }
                    return;
                }
            }
        }

    }

    /**
     * Makes the bar visible before fading in from 0 to 1, so the fade can be seen.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        AnimHelper.fadeWithCallback(progressBar, null, 0, 1);
    }

    /**
     * Static entry point from a feed. It returns with a toast when there is no card or no network,
     * converts the card with HomeCard.fromResource, and stores the result under both "container"
     * and "cardItem". The season is added as "video" only when it is given, and watchAt travels so
     * prepareVideo can use it.
     */
    public static void launchFromFeed (Activity activity, OnlineResource card, VideoResource season, PlaybackParams container, long watchAt, String targetPage, String type, String vid, boolean deepLink, String source) {
        if (card == null) {
            Log.e("NewPlayActivity", "play activity start feedContainer is null" );
            ToastUtils.show(R.string.no_episode);
            return;
        }
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtils.show(R.string.play_network_error);
            return;
        }
        if (null == activity) return;
        OnlineResource toCard = HomeCard.fromResource(activity, card);
        Intent intent = new Intent(activity, NewPlayActivity.class);
        if (season!=null) {
            intent.putExtra("video", season);
        }
        intent.putExtra("container", toCard);
        FromFactory.putListInIntent(intent, container);
        intent.putExtra("deeplink", deepLink);
        intent.putExtra("cardItem", toCard);
        intent.putExtra("targetPage", targetPage);
        intent.putExtra("cardItem", toCard);
        intent.putExtra("watchAt", watchAt);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /**
     * Static entry point from a card. Unlike launchFromFeed it checks no network and converts
     * nothing, and it passes autoPlay. It adds no "watchAt", so parseIntent reads 0.
     */
    public static void launchFromCard(Activity activity, OnlineResource card, String targetPage, PlaybackParams container, boolean autoPlay, boolean deepLink, String source) {
        Intent intent = new Intent(activity, NewPlayActivity.class);
        intent.putExtra("cardItem", card);
        intent.putExtra("targetPage", targetPage);
        intent.putExtra("autoPlay", autoPlay);
        intent.putExtra("source", source);
        intent.putExtra("deeplink", deepLink);
        FromFactory.putListInIntent(intent, container);
        activity.startActivity(intent);
    }

    /**
     * After the delay this runs resumeDetailPage, which reveals the player and slides the detail
     * page away. It does nothing once onDestroy has set handler to null.
     */
    private void postDetailRefresh(int delay) {
        if (handler == null) return;
        handler.postDelayed(() -> resumeDetailPage(), delay);
    }

    /**
     * Restarts the activity with a copy of the new intent. The copy carries the current deepLink
     * under the "deepLink" key, which parseIntent reads on deep-link devices, so the mode survives
     * the restart. The restarting flag is set before the current instance finishes.
     */
    private void relaunchWithIntent(Intent intent) {
        restarting = true;
        Intent newIntent = (Intent) intent.clone();
        newIntent.putExtra("deepLink", deepLink);
        startActivity(newIntent);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        finish();
    }

    /**
     * Retry restarts whichever DetailLoader was last stored in detailLoader, so after
     * playFirstLevelInfo it retries the parent-show load. Back posts the event and finishes.
     */
    private void showRetryScreen() {
        RetryActivity.start(this, new RetryCallback() {
            @Override
            public void onRetry() {
                requesting = true;
                detailLoader.start();
            }

            @Override
            public void onBackPressed() {
                EventBus.getDefault().post(new MessageEvent(2));
                finish();
            }
        });
    }

    /**
     * Checked first because unregistering a subscriber that is not registered is not needed here.
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Log.e("NewPlayActivity", "unRegisterEventBus");
        }
    }

    /**
     * Final step after the detail and episode loads. It recomputes the resume position for the
     * chosen video id, picks the player context by card type, creates fragments as needed, commits
     * one transaction that hides either the player or the detail page, and for detail pages may
     * schedule auto-play. With no videoResource it shows a toast and finishes.
     */
    private void showPlayerContent() {
        hideProgressBar();
        // Third-party deep links that open on the detail page play the banner player directly.
        if (tpDeepLinkFlag && targetPage.equals("detail")) {
            playBanner();
            return;
        }
        long watchAt = 0;
        OnlineResource context = null;
        if (videoResource!=null) {
            String vid = videoResource.getId();
            // Same order of precedence as prepareVideo, but keyed by the video id rather than the
            // card id. It falls back to 0.
            if (watchHistoryCache.isHaveWatchData(vid)) {
                watchAt = watchHistoryCache.getWatchAt(vid);
            } else if (AppUserManager.INSTANCE.isLoggedIn()) {
                watchAt = videoResource.getWatchAt();
            }
            // An episode card plays in its episode profile, or in the video when that is missing.
            // Show, season and original cards use the video itself. Every other type uses the
            // show.
            if (ResourceTypes.isTvEpisode(cardResource.getType())) {
                context = episodeProfile;
                if (context == null) context = videoResource;
            } else {
                if (ResourceTypes.isTvShow(cardResource.getType()) || ResourceTypes.isTvSeason(cardResource.getType()) || ResourceTypes.isTvShowOriginal(cardResource.getType())) {
                    context = videoResource;
                } else {
                    context = tvShowResource;
                }
            }
            if (targetPage.equals("detail") || targetPage.equals("bannerDetail")){
                // The autoPlay argument is true only for "bannerDetail". On the "video" page the
                // fragment made in prepareVideo is kept.
                playerFragment = createPlayerFragment(context, watchAt, false, !targetPage.equals("detail") && targetPage.equals("bannerDetail"), cardResource);
            }
            if (!tpDeepLinkFlag) {
                detailFragment = DetailFragment.newInstance(detailResource, videoResource);
            }
            fragmentTransaction = fragmentManager.beginTransaction();
            // Fragments that are already added are not added again, so running this again does not
            // duplicate the "videoPlay" or "detail" tags.
            if (!playerFragment.isAdded()) {
                fragmentTransaction.add(fragmentContainer.getId(), playerFragment, "videoPlay");
            }
            if (detailFragment != null && !detailFragment.isAdded()) {
                fragmentTransaction.add(fragmentContainer.getId(), detailFragment, "detail");
            }
            if (targetPage.equals("detail") || targetPage.equals("bannerDetail")) {
                fragmentTransaction = fragmentTransaction.hide(playerFragment);
                showingDetail = true;
            } else if (targetPage.equals("video")) {
                if (detailFragment != null) {
                    fragmentTransaction = fragmentTransaction.hide(detailFragment);
                }
                showingDetail = false;
                // The "video" page fades the bar out a second time after hideProgressBar, and sets
                // it GONE again when that ends.
                AnimHelper.fadeWithCallback(progressBar, new AnimHelper.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 1, 0);
            }
            fragmentTransaction.commit();
            contentShown = true;
            // Auto-play is not scheduled while a trailer plays. For example, "detail" with
            // autoPlay true calls resumeDetailPage after 5000 ms.
            if (!TrailerView.isTrailerPlaying) {
                if (targetPage.equals("detail") || targetPage.equals("bannerDetail")) {
                    if (autoPlay) {
                        postDetailRefresh(autoPlayDelay);
                    }
                }
            }
        } else {
            EventBus.getDefault().post(new MessageEvent(2));
            ToastUtils.show(R.string.no_episode);
            finish();
        }
    }
   
    /**
     * Returns false as soon as either the video or the show is present. Only when both are null
     * does it toast, post the event and finish.
     */
    private boolean finishIfNoDetail(VideoResource videoResource, OnlineResource  tvShow) {
        if (videoResource != null || tvShow != null) return false;
        ToastUtils.show(R.string.no_detail);
        EventBus.getDefault().post(new MessageEvent(2));
        finish();
        return true;
    }

    /**
     * Always plays the current videoResource field, so callers have to set it first. It also
     * passes the current source and tpSourceFlag.
     */
    private PlayerFragment createPlayerFragment(OnlineResource context, long watchAt, boolean isPreload, boolean autoPlay, OnlineResource cardItem) {
        return PlayerFragment.newInstance(videoResource, context, watchAt, isPreload, autoPlay, cardItem, source, tpSourceFlag);
    }

    /**
     * Used by switchToDetail for banner and third-party pages. It finishes 100 ms later on a fresh
     * Handler, which cancelDelayedTasks does not clear.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Calls stopPlayback 200 ms later on its own Handler. It is started by handleBackPressed after
     * the detail page is shown again.
     */
    private void resumePlaybackDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerFragment.stopPlayback();
            }
        }, 200);
    }

    /**
     * Used for event code 10 on certain builds. After one second it posts the event and finishes,
     * unless finishing has already begun.
     */
    private void finishAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent(2));
                if (!isFinishing()) {
                    Log.d("NewPlayActivity", "Activity finish called");
                    finish();
                }
            }
        }, 1_000);  // Delay of 1 second
    }

    /**
     * Maps a deep-link path to a bare resource holding only a type and an id. Segment 1 is the
     * type name and segment 2 the id. For example, "/watch/tvshow_show/abc" gives the segments
     * [watch, tvshow_show, abc] and a TV_SHOW resource with id "abc", the "detail" page and
     * autoPlay true. With no URI data it returns null and leaves deepLink unchanged.
     */
    private OnlineResource buildResourceFromUri() {
        Uri data = intent.getData();
        OnlineResource resource = null;
        if (data != null) {
            List<String> pathSegments = data.getPathSegments();
            // With fewer than three segments there is no id, so null is returned with deepLink
            // set, and parseIntent then finishes with no_detail.
            if (pathSegments == null || pathSegments.size() < 3) {
                deepLink = true;
                return null;
            }
            String typeName = pathSegments.get(1); // movie_film
            String vid = pathSegments.get(2);
            // Movies and episodes go straight to the "video" page without auto-play. Shows,
            // originals and seasons open the "detail" page with auto-play. Unknown type names
            // leave the resource null.
            if ("movie_film".equals(typeName)) {
                // movie
                resource = new VideoResource();
                resource.setType(ResourceType.FeedType.MOVIE_VIDEO);
                targetPage = "video";
                autoPlay = false;
            } else if ("tvshow_episode".equals(typeName)) {
                // tvshow episode
                resource = new VideoResource();
                resource.setType(ResourceType.FeedType.TV_EPISODE);
                targetPage = "video";
                autoPlay = false;
            } else if ("tvshow_show".equals(typeName)) {
                // tvshow
                resource = new OnlineResource();
                resource.setType(ResourceType.RealType.TV_SHOW);
                targetPage = "detail";
                autoPlay = true;
            } else if ("tvshow_original".equals(typeName)) {
                // tvshow original
                resource = new OnlineResource();
                resource.setType(ResourceType.RealType.TV_SHOW_ORIGINAL);
                targetPage = "detail";
                autoPlay = true;
            } else if ("tvshow_season".equals(typeName)) {
                // tvshow season
                resource = new OnlineResource();
                resource.setType(ResourceType.RealType.TV_SEASON);
                targetPage = "detail";
                autoPlay = true;
            }
            if (resource != null) {
                resource.setId(vid);
            }
            deepLink = true;
        }
        return resource;
    }

    /**
     * Reads the launch extras, sets the third-party flags, resolves the card, derives the detail
     * type and id from the card type, and builds detailUrl. When the intent or the card is missing
     * it shows a toast, posts the event and calls finish.
     */
    private void parseIntent() {
        intent = getIntent();
        if (intent == null) {
            ToastUtils.show(R.string.no_detail);
            EventBus.getDefault().post(new MessageEvent(2));
            finish();
            return;
        }
        autoPlay = intent.getBooleanExtra("autoPlay", false);
        deepLink = intent.getBooleanExtra("deeplink", false);
        cardResource = (OnlineResource) intent.getSerializableExtra("cardItem");
        targetPage = intent.getStringExtra("targetPage");
        watchAt = intent.getLongExtra("watchAt", 0);
        source = intent.getStringExtra("source");
        if (source == null) {
            source = "";
        }
        // Only the exact source "tpdeeplink" turns on both flags. onDestroy and onKeyDown check
        // the same string.
        if (source.equals("tpdeeplink")) {
            tpDeepLinkFlag = tpSourceFlag = true;
        } else {
            tpDeepLinkFlag = tpSourceFlag = false;
        }
        // On deep-link devices the "deepLink" extra written by relaunchWithIntent replaces the
        // "deeplink" value read above. The URI is parsed only when no card extra came in.
        if (DeviceUtils.supportsDeepLink() ) {
            deepLink = intent.getBooleanExtra("deepLink", false);
            if (cardResource == null) {
                cardResource = buildResourceFromUri();
            }
        }

        feedContainer = FromFactory.listFromIntent(intent);
        if (cardResource != null) {
            ResourceType type = cardResource.getType();
            // For HomeCard episodes and seasons, the detail id is taken from getAirDate() and the
            // type is fixed to "tvshow_show".
            if (cardResource instanceof HomeCard) {
                HomeCard card = (HomeCard)cardResource;
                if (ResourceTypes.isMovie(type) || ResourceTypes.isTvShow(type) ||
                        ResourceTypes.isTvShowOriginal(type) || ResourceTypes.isShortVideo(type)) {
                    detailId = cardResource.getId();
                    detailType = cardResource.getType().typeName();
                } else if (ResourceTypes.isTvEpisode(type) || ResourceTypes.isTvSeason(type)) {
                    detailId = card.getAirDate();
                    detailType = "tvshow_show";
                }
            } else {
                if (ResourceTypes.isMovie(type) || ResourceTypes.isTvShow(type) ||
                        ResourceTypes.isTvShowOriginal(type) || ResourceTypes.isShortVideo(type)) {
                    detailId = cardResource.getId();
                    detailType = cardResource.getType().typeName();
                } else if (ResourceTypes.isTvSeason(type)) {
                    // A season object loads the detail of its parent show. A season card of
                    // another class loads its own detail.
                    if (cardResource instanceof TvSeason) {
                        detailId = ((TvSeason) cardResource).getTvShow().getId();
                        detailType = "tvshow_show";
                    } else {
                        detailId = cardResource.getId();
                        detailType = cardResource.getType().typeName();
                    }
                } else {
                    // Any card type not matched above is taken to be a VideoResource episode.
                    VideoResource resource = (VideoResource) cardResource;
                    if (resource.getTvShow() == null) {
                        detailId = resource.getId();
                        detailType = "tvshow_episode";
                    } else {
                        detailId = resource.getTvShow().getId();
                        detailType = "tvshow_show";
                    }
                    fromTvShowEpisode = true;
                }
            }
            // Short videos skip the detail page. They take the banner-play path with the
            // third-party flags, so the poster and the detail fragment are never built.
            if ("shortvideo_video".equals(detailType)) {
                tpDeepLinkFlag = tpSourceFlag = true;
                targetPage = "bannerPlay";
            }
            // Uri.encode escapes characters such as "/" and spaces, so each of the type and the id
            // stays a single path segment.
            detailUrl = "https://api.streaming.example/v1/detail/" + Uri.encode(detailType) + "/" + Uri.encode(detailId);
        } else {
            ToastUtils.show(R.string.no_detail);
            EventBus.getDefault().post(new MessageEvent(2));
            finish();
            return;
        }
    }

    /**
     * Applies only when a ResourceDetail gave a feed but no show. It looks for the first level
     * info whose type is TV show, repoints the detail fields at it and starts loadTvShowDetail.
     * For example, levelInfos [season S, show T] picks T. It returns false when no show is found.
     */
    private boolean playFirstLevelInfo() {
        // load the tv show detail this video belongs to, if any
        if (tvShowResource == null && videoResource != null) {
            List<OnlineResource> levelInfos = videoResource.getLevelInfos();
            if (!CollectionUtils.isEmpty(levelInfos)) {
                for (int i=0;i<levelInfos.size();i++) {
                    OnlineResource profileItem = levelInfos.get(i);
                    if (ResourceTypes.isTvShow(profileItem.getType())) {
                        detailId = profileItem.getId();
                        detailType = profileItem.getType().typeName();
                        detailUrl = "https://api.streaming.example/v1/detail/" + Uri.encode(detailType) + "/" + Uri.encode(detailId);
                        loadTvShowDetail();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * After the delay, if both fragments exist, the player content view fades over 800 ms and the
     * detail page animates out. Then the detail page is hidden and both showingDetail and
     * resumeAllowed are cleared. It does nothing once handler has been set to null.
     */
    public void revealDetailDelayed(int delay) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerFragment != null && detailFragment != null) {
                    AnimHelper.fadeWithDuration(playerFragment.contentView, 800, 1, 0);
                    detailFragment.hideWithAnimation(new DetailFragment.HideListener() {
                        @Override
                        public void onHidden() {
                            // The animation can end after onDestroy, which does not null
                            // fragmentManager, but the check guards the commit anyway.
                            if (fragmentManager!=null) {
                                fragmentManager.beginTransaction().hide(detailFragment).commit();
                            }
                            showingDetail = false;
                            resumeAllowed = false;
                        }
                    });
                }
            }
        }, delay);
    }

    /**
     * Returns from the player to the detail page. Banner and third-party pages finish 100 ms later
     * instead. Otherwise playback stops, the detail page is shown and focused, and the player fade
     * is reversed. The player fragment is hidden only while an ad plays or autoPlay is requested,
     * and not when auto-play is blocked.
     */
    public void switchToDetail(VideoResource playable, boolean autoPlay) {
        if (targetPage.equals("bannerPlay") || tpDeepLinkFlag) {
            finishDelayed();
            return;
        }
        if (detailFragment == null) return;
        // Cleared so that resumeIfPlaying no longer schedules the detail page to slide away.
        resumable = false;
        detailFragment.setVideo(playable);
        playerFragment.stopPlayback();
        fragmentManager.beginTransaction().show(detailFragment).commit();
        showingDetail = true;
        AnimHelper.fadeWithDuration(playerFragment.contentView, 800, 0, 1);
        detailFragment.onShown();
        detailFragment.focusView.requestFocus();
        refreshOnResume = false;
        if (AdState.isAdPlaying || autoPlay) {
           if (autoPlay && AutoPlayConfig.Companion.isAutoPlayBlocked()) return;
            fragmentManager.beginTransaction().hide(playerFragment).commit();
        }
    }

    /**
     * The dialog is created once and reused. The detailId passed at creation stays fixed, even if
     * playFirstLevelInfo changes the field later.
     */
    public void showAuthDialog(boolean autoLoad) {
        if (null == authDialog)
            authDialog = new AgeVerificationDialog(this, playerListener, detailId);
        authDialog.showVerification(autoLoad);
    }

    /**
     * Cancels all pending Handler work first so that a scheduled reveal cannot race this one. When
     * the video needs a subscription or cannot be played, the player is started and the detail
     * page hidden at once. Otherwise the detail page animates out, and the player is shown if it
     * was hidden, then refreshed and focused. Without a detail fragment only the fade runs.
     */
    public void resumePlayback() {
        resumeAllowed = false;
        removeQueuedTasks();
        cancelDelayedTasks();
        if (playerFragment==null) return;
        if (SubscriptionChecker.getInstance().requiresSubscription(playerFragment.getVideo()) || !playerFragment.isPlayable()) {
            revealPlayer();
            revealDetailDelayed(0);
            return;
        }
        AnimHelper.fadeWithDuration(playerFragment.contentView, 800, 1, 0);
        if (detailFragment != null) {
            detailFragment.hideWithAnimation(new DetailFragment.HideListener() {
                @Override
                public void onHidden() {
                    fragmentManager.beginTransaction().hide(detailFragment).commit();
                    if (playerFragment.isHidden()) {
                        fragmentManager.beginTransaction().show(playerFragment).commit();
                    }
                    showingDetail = false;
                    playerFragment.refreshPlayer();
                    playerFragment.requestPlayerFocus();
                }
            });
        }
    }

    /**
     * Called from onStop. It stores the current position in watchAt, which onRestart passes back
     * to the player, tells the HUD the host paused and saves progress. It also clears pending
     * Handler work so no reveal runs while the activity is stopped.
     */
    public void savePlaybackPosition () {
        if(playerFragment==null) return;
        PlayerHud hud = playerFragment.getHud();
        if (hud == null) return;
        watchAt = playerFragment.getCurrentPosition();
        hud.onHostPause();
        hud.saveProgress();
        removeQueuedTasks();
        cancelDelayedTasks();
    }

    /**
     * Only reschedules the detail slide-away while the player is playable and switchToDetail has
     * not cleared resumable.
     */
    public void resumeIfPlaying() {
        if (playerFragment==null) return;
        if (playerFragment.isPlayable() && resumable) {
            cancelDelayedTasks();
            revealDetailDelayed(resumeDelay);
        }
    }

    /**
     * A null token removes every pending callback and message. removeQueuedTasks does the same, so
     * calling both is the same as calling one.
     */
    public void cancelDelayedTasks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void removeQueuedTasks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the main thread. Code 6 schedules resumeDetailPage after autoPlayDelay when content
     * is shown and the player cannot play. Code 7 hides the detail page after resumeDelay while
     * resumeAllowed holds. Code 10 finishes after one second, but only on the listed build types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(MessageEvent event) {
        if (event.code == 6) {
        if (contentShown) {
            if(playerFragment!=null && !playerFragment.isPlayable())
            postDetailRefresh(autoPlayDelay);
        }
    } else if (event.code == 7) {
        if (resumeAllowed) revealDetailDelayed(resumeDelay);
    } else if (event.code == 10) {
        if (DeviceUtils.isLauncherBuild(TVApp.appContext) || DeviceUtils.isOperatorBuild() || DeviceUtils.isPartnerBuild(TVApp.appContext) || DeviceUtils.isBundledBuild(TVApp.appContext)) {
            Log.d("NewPlayActivity", "Activity finishing in few seconds");
            finishAfterDelay();
        }
    }
}

    /**
     * Banner and third-party pages finish. A movie with a detail page switches back in place: the
     * player is prepared, the detail is refreshed and shown, and playback stops 200 ms later. Any
     * other card relaunches this activity on the "detail" page with autoPlay and deepLink false.
     */
    public void handleBackPressed() {
        if (targetPage.equals("bannerPlay") || tpDeepLinkFlag) {
            finish();
        } else if (ResourceTypes.isMovie(cardResource.getType()) && detailFragment != null) {
            playerFragment.prepareForDetail();
            detailFragment.refresh();
            fragmentManager.beginTransaction().show(detailFragment).commit();
            AnimHelper.fadeWithDuration(playerFragment.contentView, 800, 0, 1);
            showingDetail = true;
            detailFragment.onShown();
            detailFragment.focusView.requestFocus();
            resumePlaybackDelayed();
            // The 200 ms stop was posted on its own Handler, so this call does not remove it.
            cancelDelayedTasks();
        } else {
            launchFromCard(this, cardResource, "detail", feedContainer, false, false,source);
        }
    }

    @Override
    public List<String> getInfoList() {
        return playerFragment!=null ? playerFragment.getInfoList() : null;
    }

    /**
     * Plays without a detail page: showingDetail is false and contentShown true. prepareVideo
     * builds the player, which is added with a fade only if it is not already attached.
     */
    public void playBanner() {
        showingDetail = false;
        contentShown = true;
        prepareVideo();
        if (!playerFragment.isAdded() ) {
            fragmentManager.beginTransaction ().setCustomAnimations (R.anim.fade_out, R.anim.fade_in).add(fragmentContainer.getId(), playerFragment,
                    "videoPlay").commit();
        }
    }


    /**
     * The views are looked up, and the Handler and caches created, before parseIntent and
     * dispatchTargetPage run, because showProgressBar, prepareVideo and postDetailRefresh use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newplay);
        registerEventBus();
        handler = new Handler();
        settingsCache = AppInfo.getPreferences(TVApp.appContext);
        watchHistoryCache = ContinueWatchDbUtils.getInstance(TVApp.appContext);
        fragmentManager = getSupportFragmentManager();
        fragmentContainer = findViewById(R.id.container);
        progressBar = findViewById(R.id.rl_progressBar);
        rootLayout = findViewById(R.id.rl_root_layout);
        background = findViewById(R.id.background);
        mask = findViewById(R.id.mask);

        parseIntent();
        background.setVisibility(View.VISIBLE);
        // A missing or empty targetPage finishes the activity. This also covers a null intent,
        // which leaves targetPage unset.
        if (TextUtils.isEmpty(targetPage)) {
            EventBus.getDefault().post(new MessageEvent(2));
            finish();
            return;
        }
        dispatchTargetPage();
    }

    /**
     * Nulling handler after clearing it makes later postDetailRefresh and revealDetailDelayed
     * calls do nothing. Clearing requesting makes late episode-loader callbacks return early. For
     * third-party deep links, TVApp.killAppDelayed is also requested.
     */
    @Override
    protected void onDestroy() {
        unregisterEventBus();
        removeQueuedTasks();
        cancelDelayedTasks();
        handler = null;
        if (detailLoader != null) {
            requesting = false;
            detailLoader.stop();
        }
        if (detailFragment != null) {
            detailFragment.exit();
        }
        if (authDialog != null) {
            authDialog.cancel();
            authDialog = null;
        }
        playerListener=null;
        if (source.equals("tpdeeplink")) {
            Log.d("NewPlayActivity", "Killing App in Few Seconds");
            TVApp.killAppDelayed();

        }
        super.onDestroy();
        Log.d("NewPlayActivity", "onDestroy");
    }

    /**
     * Order of checks: blocked input or an open overlay goes to super. Seek keys are tracked for
     * long press. The detail page handles only back. Volume passes through. HUD-less or ad states
     * swallow the key. Media keys control the HUD. Other keys reveal the controls. The back key
     * has third-party and banner cases at the end.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (playerFragment == null || playerFragment.isKeyInputBlocked()
                || playerFragment.overlayDialog != null || playerFragment.overlayPanel != null) {
            return super.onKeyDown(keyCode, event);
        }
        final PlayerHud hud = playerFragment.getHud();
        if (hud != null && !AdState.isAdPlaying && !showingDetail && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) && !playerFragment.getHud().isControlsShowing()) {
            // track left, right and seek keys so that a long press can be detected
            if (event.isLongPress()) {
                return super.onKeyDown(keyCode, event);
            }
            // Tracking lets the framework call onKeyLongPress when the key is held. Returning true
            // keeps the short press for onKeyUp.
            event.startTracking();
            return true;
        }
        if (showingDetail) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return onBackKey(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        }
        
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.onKeyDown(keyCode, event);
        }
        // Without a HUD, or while an ad plays, any remaining key is consumed and does nothing.
        if (hud == null || AdState.isAdPlaying) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if(!playerFragment.isPromptShowing() && !playerFragment.isOverlayFocused()) {
                hud.play();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if(!playerFragment.isPromptShowing() && !playerFragment.isOverlayFocused()) {
                playerFragment.pause();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if(!playerFragment.isPromptShowing() && !playerFragment.isOverlayFocused()) {
                // In simple toggle mode the key only flips between play and pause, without showing
                // controls or restarting.
                if (playerFragment.isSimpleToggleMode()) {
                    if (hud.isPlaying()) {
                        hud.pause();
                        return true;
                    }
                    hud.play();
                    return true;
                }
                if (hud.isPlaying()) {
                    hud.showControls(true, false);
                    hud.showPausedState();
                    hud.pause();
                }  else {
                    // A finished video is restarted before play, and the controls are set to hide
                    // again.
                    if (hud.isCompleted()) {
                        hud.restart();
                    }
                    hud.play();
                    hud.scheduleHideControls();
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            return super.onKeyDown(keyCode, event);
        }
        // While a menu, settings, a prompt or the fragment itself takes the key, the HUD is left
        // alone.
        if (playerFragment.isMenuShowing()
                || playerFragment.isSettingsShowing()
                || playerFragment.consumesKey(keyCode)
                || playerFragment.isPromptShowing()) {
        } else {
            // The first key press only reveals the controls (center also toggles play) and is
            // consumed. With the controls already showing, they stay up and the key continues to
            // default handling.
            if (!hud.isControlsShowing()) {
                hud.showControls(false, true);
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    toggleHudPlayPause(hud);
                }
                return true;
            }
            hud.showControls(false, true);
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                toggleHudPlayPause(hud);
            }
        }
        // handle finish app on back press
        if (source.equals("tpdeeplink")) {
            if (keyCode == KeyEvent.KEYCODE_BACK && playerFragment != null && !playerFragment.isPromptShowing() && !playerFragment.isPanelShowing()) {
                Log.d("NewPlayActivity", "Activity finish called");
                finish();
            }
        }

        // handle if back press on banner play
        if (targetPage.equals("bannerPlay") || tpDeepLinkFlag) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                EventBus.getDefault().post(new MessageEvent(2));
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts continuous seeking for a held seek key unless an overlay dialog or panel is open. It
     * always returns the result of super.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            Log.d("NewPlayActivity", "OnLongPress");
            if (playerFragment != null) {
               if (playerFragment.overlayDialog != null || playerFragment.overlayPanel != null) {
                   return super.onKeyLongPress(keyCode, event);
               } else {
                   handleLongPressSeek();
               }
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Short presses of seek keys with hidden controls seek once, unless the up event carries
     * FLAG_CANCELED_LONG_PRESS. On the detail page back exits the app in deep-link mode. In the
     * player, back and escape exit only where DeviceUtils says back exits the player, and menu
     * opens only after preparing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {       
        if (playerFragment == null || playerFragment.isKeyInputBlocked()
                || playerFragment.overlayDialog != null || playerFragment.overlayPanel != null) {
            return super.onKeyUp(keyCode, event);
        }
        PlayerHud hud = playerFragment.getHud();

        if (hud != null && !AdState.isAdPlaying && !showingDetail && (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0 &&
                (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) && !playerFragment.getHud().isControlsShowing()) {
            // a short press of left, right or seek keys seeks
            handleSeekKeyUp(keyCode);
            return true;
        }
        if (showingDetail) {
            if (keyCode == KeyEvent.KEYCODE_BACK && DeviceUtils.supportsDeepLink() && deepLink ) {
                TVApp.exitApp();
            }
            return super.onKeyUp(keyCode, event);
        }
        if (playerFragment == null || playerFragment.isKeyInputBlocked()) {
            return super.onKeyUp(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (DeviceUtils.exitsPlayerOnBack()) {
                    playerFragment.exitPlayer();
                }
                return true;
            }
            case KeyEvent.KEYCODE_MENU: {
                // The menu is not shown while the player is idle or still preparing, but the key
                // still goes on to super.
                if (hud.getPlayState() != PlayerState.IDLE
                        && hud.getPlayState() != PlayerState.PREPARING)
                    playerFragment.showMenu();
                return super.onKeyUp(keyCode, event);
            }
            case KeyEvent.KEYCODE_BUTTON_B: {
                // no break
            }
            // BUTTON_B falls through into this case and behaves like escape.
            case KeyEvent.KEYCODE_ESCAPE: {
                if (DeviceUtils.exitsPlayerOnBack()) {
                    playerFragment.exitPlayer();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A new intent always restarts the activity. On deep-link devices TempActivity is started
     * first, and the restart runs 300 ms later on its own Handler.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("NewPlayActivity", "onNewIntent");
        if (DeviceUtils.supportsDeepLink() && deepLink) {
            startActivity(new Intent(this, TempActivity.class));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    relaunchWithIntent(intent);
                }
            }, 300);
        } else {
            relaunchWithIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(playerFragment==null) return;
        PlayerHud hud = playerFragment.getHud();
        if (hud==null) return;
        hud.onHostPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(playerFragment==null) return;
        PlayerHud hud = playerFragment.getHud();
        if (hud==null) return;
        hud.onHostRestart();

        // Restores the position saved in onStop, but only when the player, not the detail page,
        // was in front.
        if (!showingDetail) playerFragment.setResumePosition(watchAt);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("NewPlayActivity", "onRestoreInstanceState_savedInstanceState==null?" + (savedInstanceState == null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped after switchToDetail clears refreshOnResume, and whenever the player reports
        // that it needs no refresh.
        if (refreshOnResume && playerFragment != null && playerFragment.needsRefresh()) {
            playerFragment.refreshPlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("NewPlayActivity", "onSaveInstanceState_outState==null?" + (outState == null));
        // super is called only when there is a bundle, which the framework normally always passes.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        setPlaybackActive(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        savePlaybackPosition();
        setPlaybackActive(false);
    }

    public void releasePlayerSurface() {
        if (playerFragment.getHud()!=null) playerFragment.getHud().releaseSurface();
    }

    /**
     * Asks a running trailer to stop by posting event code 4, starts playback at watchAt and shows
     * the player with a fade. The content view is set from 0 to 1 with a zero duration. It needs a
     * non-null playerFragment.
     */
    public void revealPlayer () {
        if (TrailerView.isTrailerPlaying) {
            EventBus.getDefault().post(new MessageEvent(4));
        }
        playerFragment.startPlayback(watchAt);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_out, R.anim.fade_in).show(playerFragment).commit();
        AnimHelper.fadeWithDuration(playerFragment.contentView, 0, 0, 1);
    }

    /**
     * For shows and originals, asks the continue-watching store for the episode last watched in
     * the show. If it finds one, it loads that episode's detail, which replaces videoResource and
     * episodeProfile. Every other case goes straight to showPlayerContent. With a null
     * tvShowResource it returns without showing content.
     */
    public void loadTvShowEpisode(boolean updateCache, boolean autoPlay) {
        if (tvShowResource == null) return;

        if (!ResourceTypes.isTvShow(tvShowResource.getType()) && !ResourceTypes.isTvShowOriginal(tvShowResource.getType())) {
            showPlayerContent();
            return;
        }
        // No continue-watching entry, or an entry that is not an episode, keeps the video from the
        // detail feed.
        OnlineResource nextEpisode = watchHistoryCache.getContinueWatchByTvShowId(tvShowResource.getId());
        if (nextEpisode == null) {
            showPlayerContent();
            return;
        }

        if (!ResourceTypes.isTvEpisode(nextEpisode.getType())) {
            showPlayerContent();
            return;
        }
        // The episode id is encoded the same way as in parseIntent, so it stays a single path
        // segment.
        String triggerUrl = "https://api.streaming.example/v1/detail/tvshow_episode/" + Uri.encode(nextEpisode.getId());
        DetailLoader loader = new DetailLoader("tvshow_episode", triggerUrl);
        loader.setListener(new DetailLoader.DetailLoaderListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onError(int failReason, Throwable error) {
                // A failed episode lookup falls back to the current video. Late or canceled results are ignored.
                if (!requesting || error instanceof CancellationException) return;
                showPlayerContent();
            }

            @Override
            public void onSuccess(boolean isCache, OnlineResource resource) {
                Log.e("NewPlayActivity", resource.toString());
                if (!requesting) return;
                // An episode detail load is expected to return a VideoDetail, whose feed becomes
                // the video to play.
                VideoDetail detail = (VideoDetail) resource;
                videoResource = detail.getFeed();
                episodeProfile = detail.getSelfProfile();
                // When updateCache is true, the continue-watching cache is marked dirty after an
                // episode switch.
                if (updateCache)
                    watchHistoryCache.setDirty(true);
                showPlayerContent();
            }
        });
        requesting = true;
        loader.start();
    }
}
