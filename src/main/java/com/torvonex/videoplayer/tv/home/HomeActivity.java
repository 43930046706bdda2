package com.torvonex.videoplayer.tv.home;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.core.DeepLinkHandler;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;
import com.torvonex.videoplayer.tv.home.view.HomeRootLayout;
import com.torvonex.videoplayer.tv.homev2.ui.MxBrowseFragment;
import com.torvonex.videoplayer.tv.homev2.ui.ShowHideCallback;
import com.torvonex.videoplayer.tv.playback.live.ExoLivePlayerActivity;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;
import com.torvonex.videoplayer.tv.splash.SplashActivity;

import account.LoginMaskFragment;
import app.ads.RemoteConfig;
import app.base.BaseActivity;
import app.home.ResourceOpener;
import app.media.info.ResourceTypes;
import app.media.info.AppUserManager;
import app.payload.TrackingParams;
import app.resource2.MessageEvent;
import app.search.SearchFragment;
import app.tracking.FromFactory;
import app.util3.AppInfo;
import app.util3.ResourceUtils;
import org.greenrobot.eventbus.EventBus;
import privevo.TpManager;

/**
 * The launcher screen: hosts MxBrowseFragment (left menu of tabs, content on the right). A
 * search-display intent or the system search's query opens the Search tab; a search-and-play
 * intent (type, id, season, episode) or a picked system-search suggestion opens that resource.
 * The first launch shows the splash and language picker first.
 * Kids-mode screens report a pending switch here; its message is shown once it is applied.
 * When remote config's mandatoryLogin asks for a login other than before playback, a logged-out
 * user first sees the app-open login mask; it goes once the user has logged in. Each launch asks
 * the operator's sign-in (the operator app's answer to its validation intent, or AFS) for a
 * partner token that logs the user in silently.
 */
public class HomeActivity extends BaseActivity implements ShowHideCallback {
    public static final String ACTION_SEARCH_DISPLAY = "com.torvonex.television.ACTION_SEARCH_DISPLAY";
    private static final String BROWSE_TAG = "browse";
    private static final String LOGIN_MASK_TAG = "loginMask";
    private static final int PARTNER_LOGIN_REQUEST = 2;

    private HomeRootLayout rootLayout;
    private View loadingView;
    private int kidsMessageCode;
    private boolean kidsPending;
    /** The text of a search-display intent, typed into the Search tab once its view exists. */
    private String pendingSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        rootLayout = findViewById(R.id.home_root);
        loadingView = findViewById(R.id.home_loading);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof SearchFragment && pendingSearchText != null) {
                    ((SearchFragment) f).setVoiceQuery(pendingSearchText, true);
                    pendingSearchText = null;
                }
            }
        }, true);
        pendingSearchText = searchTextOf(getIntent());
        if (savedInstanceState == null) {
            addBrowseFragment(tabIdFor(getIntent()));
            if (AppInfo.isFirstLaunch()) {
                SplashActivity.start(this);
            }
            String login = RemoteConfig.INSTANCE.getMandatoryLogin();
            if (!AppUserManager.instance.isLoggedIn() && !"noLoginRequired".equalsIgnoreCase(login)
                    && !"beforePlayback".equalsIgnoreCase(login)) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.home_root, LoginMaskFragment.newInstance(LOGIN_MASK_TAG), LOGIN_MASK_TAG).commit();
            }
            // A partner login reloads the menu as a login does.
            TpManager.INSTANCE.connect(intent -> startActivityForResult(intent, PARTNER_LOGIN_REQUEST), (loggedIn, ready, flag) -> {
                if (loggedIn) EventBus.getDefault().post(new MessageEvent(12));
            }, true, false, false);
        }
        handleSearchAndPlay(getIntent());
        openSuggestion(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment mask = getSupportFragmentManager().findFragmentByTag(LOGIN_MASK_TAG);
        if (mask != null && AppUserManager.instance.isLoggedIn()) {
            getSupportFragmentManager().beginTransaction().remove(mask).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (isSearchDisplay(intent)) {
            pendingSearchText = searchTextOf(intent);
            addBrowseFragment("Search");
        }
        handleSearchAndPlay(intent);
        openSuggestion(intent);
    }

    /**
     * The speech result SearchFragment asked for (request 1234) is typed into the Search tab; the
     * operator app's answer to the partner validation intent carries the partner token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MxBrowseFragment browse = browseFragment();
        java.util.ArrayList<String> results = data == null ? null
                : data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
        if (requestCode == 1234 && resultCode == RESULT_OK && results != null && !results.isEmpty()
                && browse != null && browse.getMainFragment() instanceof SearchFragment) {
            ((SearchFragment) browse.getMainFragment()).setVoiceQuery(results.get(0), false);
        }
        if (requestCode == PARTNER_LOGIN_REQUEST) {
            Intent answer = data == null ? new Intent() : data;
            TpManager.INSTANCE.getTokenListener().onTokenReceived(new TrackingParams(
                    java.util.Objects.toString(answer.getStringExtra("TOKEN"), ""),
                    java.util.Objects.toString(answer.getStringExtra("DEVICE_TYPE"), ""),
                    java.util.Objects.toString(answer.getStringExtra("DSN"), "")));
        }
    }

    private void addBrowseFragment(String tabId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.browse_container, MxBrowseFragment.Companion.newInstance(tabId), BROWSE_TAG)
                .commitNow();
    }

    private static boolean isSearchDisplay(Intent intent) {
        return intent != null && (ACTION_SEARCH_DISPLAY.equals(intent.getAction())
                || Intent.ACTION_SEARCH.equals(intent.getAction())
                || intent.getBooleanExtra("SearchAndDisplayResults", false));
    }

    /** The system search's SEARCH action carries its text as SearchManager.QUERY. */
    private static String searchTextOf(Intent intent) {
        return isSearchDisplay(intent) ? intent.getStringExtra(Intent.ACTION_SEARCH.equals(intent.getAction())
                ? SearchManager.QUERY : "searchText") : null;
    }

    private static String tabIdFor(Intent intent) {
        return isSearchDisplay(intent) ? "Search" : "home";
    }

    private void handleSearchAndPlay(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("SearchAndPlay", false)
                || intent.getExtras() == null) {
            return;
        }
        // Consumed once, so a recreation does not open the resource again.
        intent.removeExtra("SearchAndPlay");
        startActivity(DeepLinkHandler.INSTANCE.handlerOnePlusDeepLink(this, intent.getExtras()));
    }

    /**
     * A picked system-search suggestion comes as VIEW with data "type/id" (VideoProvider's intent
     * data and data id) and opens that item as a search result card does.
     */
    private void openSuggestion(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        java.util.List<String> typeAndId = intent.getData().getPathSegments();
        // Consumed once, so a recreation does not open the item again.
        intent.setData(null);
        ResourceType type = OnlineResource.from(typeAndId.get(0));
        OnlineResource resource = type.createResource();
        resource.setType(type);
        resource.setId(typeAndId.get(1));
        // As a deep link's show: its detail loads from the direct play URL, which cards carry.
        if (resource instanceof TvShow) {
            ((TvShow) resource).setDirectPlayUrl(ResourceUtils.getDetailUrl(resource, true));
        }
        if (ResourceTypes.isTvChannel(type) || ResourceTypes.isTvProgram(type)) {
            ExoLivePlayerActivity.start(this, resource, FromFactory.createEmptyList(), 0, false, "card");
            return;
        }
        ResourceOpener opener = new ResourceOpener();
        opener.setActivity(this);
        opener.openResource(resource, 0, FromFactory.createEmptyList());
    }

    private MxBrowseFragment browseFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BROWSE_TAG);
        return fragment instanceof MxBrowseFragment ? (MxBrowseFragment) fragment : null;
    }

    /** A screen opened over a tab's content (search filters, results) takes the whole screen. */
    public void refreshBrowseContent() {
        MxBrowseFragment browse = browseFragment();
        if (browse != null && browse.isShowingHeaders() && !browse.isInHeadersTransition()) {
            browse.startHeadersTransition(false);
        }
    }

    /** The screen over the tab's content is gone: the content is shown and focused again. */
    public void refreshBrowseFragment() {
        MxBrowseFragment browse = browseFragment();
        if (browse == null) {
            return;
        }
        browse.showContentView();
        Fragment content = browse.getMainFragment();
        if (content != null && content.getView() != null) {
            content.getView().requestFocus();
        }
    }

    /** 1: kids mode turned on, 2: turned off, 3: kids age group changed. */
    public void setKidsMessageCode(int code) {
        kidsMessageCode = code;
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A pending kids-mode switch: its message is shown once the tabs have been reloaded. */
    public void setKidsPending(boolean pending) {
        kidsPending = pending;
        if (pending && rootLayout != null) {
            rootLayout.post(this::showKidsMessage);
        }
    }

    private void showKidsMessage() {
        if (!kidsPending) {
            return;
        }
        kidsPending = false;
        int message;
        switch (kidsMessageCode) {
            case 1:
                message = R.string.kids_mode_turned_on;
                break;
            case 2:
                message = R.string.kids_mode_turned_off;
                break;
            case 3:
                message = R.string.age_range_updated;
                break;
            default:
                return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Focus search of the root layout: the default search of the layout itself. */
    public View findNextFocus(View focused, int direction) {
        return rootLayout.superFocusSearch(focused, direction);
    }

    /** The Exit tab: asks before leaving the app. */
    @Override
    public void onShow() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_confirmation)
                .setPositiveButton(R.string.exit_mx_player, (dialog, which) -> finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A content-language change is pending: the home screen is rebuilt in the new languages. */
    @Override
    public void onHide() {
        LanguageUtil.changeLanguage(false);
        recreate();
    }
}
