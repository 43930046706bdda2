/*
 * Loads the app's top-level tabs as a paged source, held in one process-wide instance. A load
 * starts a single background request to a kids-mode or regular endpoint, parses the reply into tab
 * flows and hands them back on the main thread. When a load is pending, the tabs pass through
 * onDataGot, which surrounds the server tabs with fixed local tabs such as login, search and
 * settings and then localizes known tab names. Otherwise, the raw list replaces the current
 * contents. Only one request runs at a time, and stopping the source cancels it.
 */
package app.flow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.common.source.PagedDataSource;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean;

import app.media.info.ApiUtil;
import app.media.info.AppUserManager;
import app.subscription.SubscriptionStore;
import app.subscription.groups.ConfigManager;
import app.util3.AppInfo;
import app.util3.ResourceTypeCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabSource
        extends PagedDataSource<ResourceFlow> {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static TabSource instance;

    /**
     * Used as the login tab name when a logged-in user has an empty name.
     */
    private final String guestName = "User";
    private Context appContext;

    private final File tabsDir;
    private File cacheFile;
    private File tempFile;
    private TabsFetchTask fetchTask;
    /**
     * Static, so it is not tied to one fetch. While it is set, the next request carries
     * refresh=true, and it is cleared as each fetch finishes.
     */
    private static boolean refreshRequested;

    private TabSource(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // Activity.
        appContext = context.getApplicationContext();
        tabsDir = new File(context.getCacheDir(), "tabs");
        cacheFile = new File(tabsDir, "tabs_" + '1' + '_');
        tempFile = new File(tabsDir, "tabs_" + '1' + '_' + ".tmp");
    }

    /**
     * When logged in, this returns the user name, or the guest name if the name is empty. When
     * logged out, it returns the localized login string.
     */
    private String getLoginLabel() {
        if (AppUserManager.INSTANCE.isLoggedIn()) {
            return ResourceTypeCodes.isEmpty(AppUserManager.getUserName()) ? guestName : AppUserManager.getUserName();
        }
        return appContext.getResources().getString(R.string.login);
    }

    /**
     * Returns Manage only for a logged-in active subscriber while subscriptions are enabled in
     * config; every other case gets Buy.
     */
    private String getSubscriptionLabel() {
        if (AppUserManager.INSTANCE.isLoggedIn()) {
            ActiveSubscriptionBean subscription = SubscriptionStore.getSubscription();
            if (subscription != null && subscription.isActiveSubscriber() && ConfigManager.getInstance().isEnabled()) {
                return "Manage Subscription";
            } else {
                return "Buy Subscription";
            }
        } else {
            return "Buy Subscription";
        }
    }

    /**
     * Returns at once while a fetch is in progress, so repeated loadNext calls share one request.
     */
    private void fetchTabs() {
        if (fetchTask != null)
            return;
        fetchTask = new TabsFetchTask();
        String url;
        if (AppInfo.isKidsMode()) {
            url = "https://api.example/v1/tab/kidsmode";
        } else {
            url = "https://api.example/v1/tabs";
        }
        String requestUrl = refreshRequested ? url + "?refresh=true" : url;
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestUrl);
    }

    @SuppressLint("StaticFieldLeak")
    private class TabsFetchTask extends AsyncTask<String, Integer, Pair<List<ResourceFlow>, Exception>> {

        @Override
        protected Pair<List<ResourceFlow>, Exception> doInBackground(String... params) {
            try {
                String url = params[0];
                String json = ApiUtil.getString(url);
                List<ResourceFlow> tabs;
                if (AppInfo.isKidsMode()) {
                    tabs = parseKidsModeTabs(json);
                } else {
                    tabs = parseTabs(json);
                }
                if (tabs != null && !tabs.isEmpty())
                    return new Pair<>(tabs, null);
                return new Pair<>(tabs, null);
            } catch (JSONException e) {
                e.printStackTrace();
                return new Pair<>(null, e);
            } catch (Exception exp) {
                exp.printStackTrace();
                return new Pair<>(null, exp);
            }
        }

        @Override
        protected void onPostExecute(Pair<List<ResourceFlow>, Exception> res) {
            // The task field is cleared first, so a new fetch can start from within the callbacks
            // below.
            fetchTask = null;
            refreshRequested = false;
            if (res.first != null)
                cancelFetch();
            // A pending load receives the tabs through onDataGot, or receives the error. With no
            // load pending, non-null tabs simply replace the contents.
            if (isLoading()) {
                if (res.first != null)
                    onDataGot(res.first);
                else
                    onError(res.second);
            } else if (res.first != null) {
                swap(res.first);
            }
            if (res.first != null)
                onFetchSucceeded();
        }
    }

    private void onFetchSucceeded() {
    }

    /**
     * In kids mode, the whole reply is one flow. It is renamed and re-identified as Home and
     * returned as a single tab.
     */
    private List<ResourceFlow> parseKidsModeTabs(String kidsModeString) throws JSONException {
        JSONObject kidsModeObj = new JSONObject(kidsModeString);
        ResourceFlow flow = (ResourceFlow) OnlineResource.from(kidsModeObj);
        flow.setName("Home");
        flow.setId("Home");
        List<ResourceFlow> tabs = new ArrayList<>();
        tabs.add(flow);
        return tabs;
    }


    /**
     * The reply is a wrapper flow whose resource list holds the tabs. That list is cast and
     * returned as is.
     */
    private List<ResourceFlow> parseTabs(String json) throws JSONException {
        ResourceFlow tabsWrapperFlow = (ResourceFlow) OnlineResource.from(new JSONObject(json));
        return (List<ResourceFlow>) (List) tabsWrapperFlow.getResourceList();
    }

    /**
     * Replaces server names with localized strings for known ids. Matching is exact and
     * case-sensitive, so the kids-mode tab with id Home keeps its name, and other ids keep theirs
     * too.
     */
    private void localizeTabNames(List<ResourceFlow>
                                          tabs) {
        for (ResourceFlow tab : tabs) {
            if (tab.getId().equals("home")) {
                tab.setName(appContext.getResources().getString(R.string.home));
            }
            if (tab.getId().equals("webseries")) {
                tab.setName(appContext.getResources().getString(R.string.web_Series));
            }
            if (tab.getId().equals("shows")) {
                tab.setName(appContext.getResources().getString(R.string.tv_shows));
            }
            if (tab.getId().equals("live")) {
                tab.setName(appContext.getResources().getString(R.string.live_tv));
            }
            if (tab.getId().equals("news")) {
                tab.setName(appContext.getResources().getString(R.string.news));
            }
            if (tab.getId().equals("distro_tv")) {
                tab.setName(appContext.getResources().getString(R.string.distro_tv));
            }
            if (tab.getId().equals("movies")) {
                tab.setName(appContext.getResources().getString(R.string.movies));
            }
        }
    }

    /**
     * In kids mode, this returns a copy with Settings, KidsMode and Exit added at the end; for
     * example, two server tabs become five.
     */
    private List<ResourceFlow> appendSettingsTabs(List<ResourceFlow>
                                                          tabs) {
        ResourceFlow settingsTab = new ResourceFlow();
        ResourceFlow kidsModeTab = new ResourceFlow();
        ResourceFlow exitTab = new ResourceFlow();
        settingsTab.setName(appContext.getResources().getString(R.string.settings));
        settingsTab.setId("Settings");
        settingsTab.setType(ResourceType.TabType.TAB);
        kidsModeTab.setName(appContext.getResources().getString(R.string.kids_mode));
        kidsModeTab.setId("KidsMode");
        kidsModeTab.setType(ResourceType.TabType.TAB);
        exitTab.setName(appContext.getResources().getString(R.string.exit_mx_player));
        exitTab.setId("Exit");
        exitTab.setType(ResourceType.TabType.TAB);
        List<ResourceFlow> appendedTabs = new ArrayList<>(tabs);
        appendedTabs.add(settingsTab);
        appendedTabs.add(kidsModeTab);
        appendedTabs.add(exitTab);
        return appendedTabs;
    }

    /**
     * Returns a copy with Login first, the subscription tab second, then the server tabs, then
     * Search, Watchlist, Settings, KidsMode and Exit; three server tabs give ten. The subscription
     * tab's id is its label, so the id changes with subscription state.
     */
    private List<ResourceFlow> prependLoginTabs(List<ResourceFlow> tabs) {
        ResourceFlow loginTab = new ResourceFlow();
        ResourceFlow loginSubscriptionTab = new ResourceFlow();
        ResourceFlow searchTab = new ResourceFlow();
        ResourceFlow watchlistTab = new ResourceFlow();
        ResourceFlow settingsTab = new ResourceFlow();
        ResourceFlow kidsModeTab = new ResourceFlow();
        ResourceFlow exitTab = new ResourceFlow();
        loginTab.setName(getLoginLabel());
        loginTab.setId("Login");
        loginTab.setType(ResourceType.TabType.TAB);
        loginSubscriptionTab.setName(getSubscriptionLabel());
        loginSubscriptionTab.setId(getSubscriptionLabel());
        loginSubscriptionTab.setType(ResourceType.TabType.TAB);
        searchTab.setName(appContext.getResources().getString(R.string.search));
        searchTab.setId("Search");
        searchTab.setType(ResourceType.TabType.TAB);
        watchlistTab.setName(appContext.getResources().getString(R.string.my_watchlist));
        watchlistTab.setId("Watchlist");
        watchlistTab.setType(ResourceType.TabType.TAB);
        settingsTab.setName(appContext.getResources().getString(R.string.settings));
        settingsTab.setId("Settings");
        settingsTab.setType(ResourceType.TabType.TAB);
        kidsModeTab.setName(appContext.getResources().getString(R.string.kids_mode));
        kidsModeTab.setId("KidsMode");
        kidsModeTab.setType(ResourceType.TabType.TAB);
        exitTab.setName(appContext.getResources().getString(R.string.exit_mx_player));
        exitTab.setId("Exit");
        exitTab.setType(ResourceType.TabType.TAB);
        List<ResourceFlow> prependedTabs = new ArrayList<>(tabs);
        prependedTabs.add(0, loginTab);
        prependedTabs.add(1, loginSubscriptionTab);
        prependedTabs.add(searchTab);
        prependedTabs.add(watchlistTab);
        prependedTabs.add(settingsTab);
        prependedTabs.add(kidsModeTab);
        prependedTabs.add(exitTab);
        return prependedTabs;
    }

    private void cancelFetch() {
        if (fetchTask == null)
            return;
        // Passing true interrupts the worker if it is running, and AsyncTask then skips
        // onPostExecute. Clearing the field lets a later fetch start.
        fetchTask.cancel(true);
        fetchTask = null;
    }

    /**
     * Created lazily; the first caller's context supplies the application context from then on.
     */
    public static TabSource getInstance(Context context) {
        if (instance == null) {
            instance = new TabSource(context);
        }
        return instance;
    }

    /**
     * Linear, case-insensitive scan that returns the first match, or null if there is none.
     */
    public ResourceFlow findTabById(String id) {
        for (int i = 0, size = size(); i < size; ++i) {
            if (get(i).getId().equalsIgnoreCase(id)) {
                return get(i);
            }
        }
        return null;
    }

    @Override
    protected void doLoadNext() {
        fetchTabs();
    }

    @Override
    protected void onDataGot(List<ResourceFlow> got) {
        List<ResourceFlow> updatedTabs = new ArrayList<>();
        if (!got.isEmpty()) {
            if (AppInfo.isKidsMode()) {
                updatedTabs.addAll(appendSettingsTabs(got));
            } else {
                updatedTabs.addAll(prependLoginTabs(got));
            }
        }
        localizeTabNames(updatedTabs);
        super.onDataGot(updatedTabs);
    }

    @Override
    public void onStop() {
        cancelFetch();
    }
}
