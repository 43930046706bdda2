/*
 * Builds and sends named analytics events for screens, playback, search, login, kids mode and
 * settings. Each send method creates an AnalyticsEvent with a fixed name and the shared
 * EngagementTracker.primaryEventFilter. It fills the map returned by getParams with string, number
 * or boolean values, then hands the event to tracking.Tracker.trackEvent. The create methods build
 * the event the same way but return it unsent, so whoever holds it can add params and track it
 * later. Most String arguments pass through a null check that stores "" instead, so those keys are
 * present even when the caller has no value.
 */
package app.analytics2;

import android.net.Uri;

import java.util.Map;

import analytics.AnalyticsEvent;
import events.Event;

/**
 * Holds only static methods and no fields, so nothing here needs an instance and no state carries
 * over between calls.
 */
public class AnalyticsEvents {
    /**
     * Sends homeScreenCardUpdate with no params of its own; trackChannelUpdate reaches the same
     * event through this method.
     */
    public static void sendHomeScreenCardUpdate() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("homeScreenCardUpdate", EngagementTracker.primaryEventFilter));
    }

    /**
     * Builds the subtitleLanguageSelection event but sends nothing; tracking it is left to whoever
     * holds the returned Event.
     */
    public static Event createSubtitleLanguageSelection() {
        return new AnalyticsEvent("subtitleLanguageSelection", EngagementTracker.primaryEventFilter);
    }

    public static void sendHomeScreenPopupShow(String type) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("homeScreenPopupShow", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        // type goes through mapRecommendedType with no null check, so a null type throws
        // NullPointerException there and no event is sent. For example, "Show Recommended" is
        // stored as "show".
        map.put("type", mapRecommendedType(type));
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends tabSelection with tabName, tabType and tabId; each null becomes "", so all three keys
     * are present on every call.
     */
    public static void sendTabSelection(String tabName, String tabType, String tabId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("tabSelection", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (tabType == null) {
            tabType = "";
        }
        map.put("tabType", tabType);
        if (tabId == null) {
            tabId = "";
        }
        map.put("tabId", tabId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends itemClicked with the full tab, card and item context. The eleven-argument
     * sendItemSelected and sendItemsViewed take the same arguments and fill the same eleven keys
     * in the same way, differing only in event name.
     */
    public static void sendItemClicked(String tabName, String tabType, String tabId, String cardId, String cardName, String cardType, String itemId, String itemType, long time, int index, String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("itemClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (tabType == null) {
            tabType = "";
        }
        map.put("tabType", tabType);
        if (cardId == null) {
            cardId = "";
        }
        // Key spelling is mixed: cardID and itemID end in upper-case ID while tabId does not. Map
        // keys match exactly, so changing either form produces a different key.
        map.put("cardID", cardId);
        if (cardName == null) {
            cardName = "";
        }
        map.put("cardName", cardName);
        if (cardType == null) {
            cardType = "";
        }
        map.put("cardType", cardType);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        // time and index are boxed to Long and Integer as they go into the Object map. Primitives
        // need no null replacement, and a 0 is stored as is.
        map.put("time", time);
        map.put("index", index);
        if (tabId == null) {
            tabId = "";
        }
        map.put("tabId", tabId);
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends appExperiment with one string under abtestExperimentValues; the string is stored
     * exactly as the caller built it, with null becoming "".
     */
    public static void sendAppExperiment(String experimentValues) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("appExperiment", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (experimentValues == null) {
            experimentValues = "";
        }
        map.put("abtestExperimentValues", experimentValues);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Same keys as sendItemClicked, under the itemSelected event name. A five-argument overload
     * further down sends itemSelected with a different key set.
     */
    public static void sendItemSelected(String tabName, String tabType, String tabId, String cardId, String cardName, String cardType, String itemId, String itemType, long time, int index, String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("itemSelected", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (tabType == null) {
            tabType = "";
        }
        map.put("tabType", tabType);
        if (cardId == null) {
            cardId = "";
        }
        map.put("cardID", cardId);
        if (cardName == null) {
            cardName = "";
        }
        map.put("cardName", cardName);
        if (cardType == null) {
            cardType = "";
        }
        map.put("cardType", cardType);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        map.put("time", time);
        map.put("index", index);
        if (tabId == null) {
            tabId = "";
        }
        map.put("tabId", tabId);
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends CWRedirectionClicked with only the tab name.
     */
    public static void sendCWRedirectionClicked(String tabName) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("CWRedirectionClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Impression counterpart of sendItemClicked with identical keys; sendItemViewed forwards all
     * its arguments here unchanged.
     */
    public static void sendItemsViewed(String tabName, String tabType, String tabId, String cardId, String cardName, String cardType, String itemId, String itemType, long time, int index, String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("itemsViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (tabType == null) {
            tabType = "";
        }
        map.put("tabType", tabType);
        if (cardId == null) {
            cardId = "";
        }
        map.put("cardID", cardId);
        if (cardName == null) {
            cardName = "";
        }
        map.put("cardName", cardName);
        if (cardType == null) {
            cardType = "";
        }
        map.put("cardType", cardType);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        map.put("time", time);
        map.put("index", index);
        if (tabId == null) {
            tabId = "";
        }
        map.put("tabId", tabId);
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends playerEnter for the given video; playingAd is stored as a Boolean.
     */
    public static void sendPlayerEnter(String videoId, long waitTime, boolean playingAd, String videoType, String type) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("playerEnter", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        // A zero waitTime leaves the waitTime key out rather than storing 0, so an absent key
        // marks a zero wait. For example, waitTime 0 gives only videoID, playingAd, videoType and
        // type, while 350 also adds waitTime=350.
        if (waitTime != 0) {
            map.put("waitTime", waitTime);
        }
        map.put("playingAd", playingAd);
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends kidsModeEnterFail with no params of its own; the success event carries the chosen age
     * instead.
     */
    public static void sendKidsModeEnterFail() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("kidsModeEnterFail", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends sapPageViewed with videoID, source and fromStack, each null becoming "".
     */
    public static void sendSapPageViewed(String videoId, String source, String fromStack) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("sapPageViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        if (fromStack == null) {
            fromStack = "";
        }
        map.put("fromStack", fromStack);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * age arrives as a String and is stored as given, with null becoming "".
     */
    public static void sendKidsModeEnterSucceed(String age) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("kidsModeEnterSucceed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (age == null) {
            age = "";
        }
        map.put("age", age);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends svodMembershipActivated with source, videoID and plan; all three keys are filled on
     * every call.
     */
    public static void sendSvodMembershipActivated(String videoId, String source, String plan) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("svodMembershipActivated", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        if (plan == null) {
            plan = "";
        }
        map.put("plan", plan);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends kidsModeExitFail with no params of its own.
     */
    public static void sendKidsModeExitFail() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("kidsModeExitFail", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends trendingSearchClicked; the position is stored under query_index, not under index as in
     * the card events.
     */
    public static void sendTrendingSearchClicked(String query, int index) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("trendingSearchClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        map.put("query_index", index);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends kidsModeExitSucceed with no params of its own.
     */
    public static void sendKidsModeExitSucceed() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("kidsModeExitSucceed", EngagementTracker.primaryEventFilter));
    }

    /**
     * Shown counterpart of sendTrendingSearchClicked, with the same query and query_index keys.
     */
    public static void sendTrendingSearchShown(String query, int index) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("trendingSearchShown", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        map.put("query_index", index);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends kidsModeSwitchClicked with the given type string.
     */
    public static void sendKidsModeSwitchClicked(String type) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("kidsModeSwitchClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends langTabFocused. Like the other no-argument senders, it tracks the event without adding
     * any params of its own.
     */
    public static void sendLangTabFocused() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("langTabFocused", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends languageCardSkip with no params of its own.
     */
    public static void sendLanguageCardSkip() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("languageCardSkip", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends languageScreenViewed with no params of its own.
     */
    public static void sendLanguageScreenViewed() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("languageScreenViewed", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends languageSelection. JsonUtils turns the languages array into a JSON array, and that
     * array's string form is stored under language. languageCount goes under languageNum and is
     * not compared with the array length here. For example, two languages with count 2 give a
     * two-element JSON text and languageNum=2.
     */
    public static void sendLanguageSelection(String[] languages, int languageCount, String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("languageSelection", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        map.put("language", JsonUtils.toJsonArray(languages).toString());
        map.put("languageNum", languageCount);
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends legalTabFocused with no params of its own.
     */
    public static void sendLegalTabFocused() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("legalTabFocused", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends logOutClicked; sendLogOutSucceed reports the completed logout separately.
     */
    public static void sendLogOutClicked() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("logOutClicked", EngagementTracker.primaryEventFilter));
    }

    public static void sendLogOutSucceed() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("logOutSucceed", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends loginToContinue with a type string.
     */
    public static void sendLoginToContinue(String type) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("loginToContinue", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends loginPopUpShown. sendLoginShown forwards its source here, where it is stored under the
     * type key.
     */
    public static void sendLoginPopUpShown(String type) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("loginPopUpShown", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends loginSucceed with the type string.
     */
    public static void sendLoginSucceed(String type) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("loginSucceed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends loginToCheckSubscription keyed by itemID.
     */
    public static void sendLoginToCheckSubscription(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("loginToCheckSubscription", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Clicked counterpart of sendLoginToCheckSubscription, using the same itemID key.
     */
    public static void sendLoginToCheckSubscriptionClicked(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("loginToCheckSubscriptionClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends nextEpisodeClicked with the videoID.
     */
    public static void sendNextEpisodeClicked(String videoId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("nextEpisodeClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends pageScroll with the tab name and the index exactly as passed in.
     */
    public static void sendPageScroll(String tabName, int index) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("pageScroll", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        map.put("index", index);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Returns the onlinePlayExited event unsent, like the other create methods.
     */
    public static Event createOnlinePlayExited() {
        return new AnalyticsEvent("onlinePlayExited", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends onlineSearchNoResult. queryFrom goes under query_from with an underscore, unlike the
     * camel-case keys.
     */
    public static void sendOnlineSearchNoResult(String query, String queryFrom) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("onlineSearchNoResult", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends aboutTabFocused with no params of its own.
     */
    public static void sendAboutTabFocused() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("aboutTabFocused", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends onlineSearchResultClicked. The Selected and Focused variants store the same seven keys
     * from the same arguments and differ only in event name.
     */
    public static void sendOnlineSearchResultClicked(String query, String itemName, String itemType, String itemId, String queryFrom, boolean recommended, String fromStack) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("onlineSearchResultClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        if (itemName == null) {
            itemName = "";
        }
        map.put("itemName", itemName);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        map.put("recommended", recommended);
        if (fromStack == null) {
            fromStack = "";
        }
        map.put("fromStack", fromStack);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends accountDetailShown with no params of its own.
     */
    public static void sendAccountDetailShown() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("accountDetailShown", EngagementTracker.primaryEventFilter));
    }

    /**
     * Selected variant, with the same keys and null handling as sendOnlineSearchResultClicked.
     */
    public static void sendOnlineSearchResultSelected(String query, String itemName, String itemType, String itemId, String queryFrom, boolean recommended, String fromStack) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("onlineSearchResultSelected", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        if (itemName == null) {
            itemName = "";
        }
        map.put("itemName", itemName);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        map.put("recommended", recommended);
        if (fromStack == null) {
            fromStack = "";
        }
        map.put("fromStack", fromStack);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Returns the activate event unsent.
     */
    public static Event createActivate() {
        return new AnalyticsEvent("activate", EngagementTracker.primaryEventFilter);
    }

    /**
     * Argument order differs from the Clicked and Selected methods: recommended comes second here,
     * before queryFrom and fromStack.
     */
    public static void sendOnlineSearchResultShow(String query, boolean recommended, String queryFrom, String fromStack) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("onlineSearchResultShow", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        if (fromStack == null) {
            fromStack = "";
        }
        map.put("fromStack", fromStack);
        map.put("recommended", recommended);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends ageSelectClicked with no params of its own.
     */
    public static void sendAgeSelectClicked() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("ageSelectClicked", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends onlineSearchViewed with no params of its own.
     */
    public static void sendOnlineSearchViewed() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("onlineSearchViewed", EngagementTracker.primaryEventFilter));
    }

    /**
     * Returns the appEntered event unsent.
     */
    public static Event createAppEntered() {
        return new AnalyticsEvent("appEntered", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends over18PopClicked; value holds the chosen option string as given.
     */
    public static void sendOver18PopClicked(String value, String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("over18PopClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (value == null) {
            value = "";
        }
        map.put("value", value);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Returns the appExited event unsent.
     */
    public static Event createAppExited() {
        return new AnalyticsEvent("appExited", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends over18PopShow with the itemID.
     */
    public static void sendOver18PopShow(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("over18PopShow", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Returns the appOpened event unsent.
     */
    public static Event createAppOpened() {
        return new AnalyticsEvent("appOpened", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends permissionOptionClicked with the click string.
     */
    public static void sendPermissionOptionClicked(String click) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("permissionOptionClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (click == null) {
            click = "";
        }
        map.put("click", click);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Returns the appResumed event unsent.
     */
    public static Event createAppResumed() {
        return new AnalyticsEvent("appResumed", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends permissionPopUpViewed with query_from.
     */
    public static void sendPermissionPopUpViewed(String queryFrom) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("permissionPopUpViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Stores only the microphone flag, boxed to a Boolean.
     */
    public static void sendAudioSearchIconClicked(boolean microphoneEnabled) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("audioSearchIconClicked", EngagementTracker.primaryEventFilter);
        analyticsEvent.getParams().put("microphoneEnabled", microphoneEnabled);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends playFromBeginClicked with the videoID.
     */
    public static void sendPlayFromBeginClicked(String videoId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("playFromBeginClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends bannerClicked. The banner id goes under bannerID, and index is stored as an Integer.
     */
    public static void sendBannerClicked(String tabName, String bannerId, String itemId, String itemType, String button, int index) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("bannerClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (bannerId == null) {
            bannerId = "";
        }
        map.put("bannerID", bannerId);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        map.put("index", index);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        if (button == null) {
            button = "";
        }
        map.put("button", button);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends playNextCardClicked. Here type and videoType arrive as strings, while
     * sendPlayNextDelete derives them from numeric codes.
     */
    public static void sendPlayNextCardClicked(String type, String videoType, String id) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("playNextCardClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        if (id == null) {
            id = "";
        }
        map.put("id", id);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends bannersViewed with tab, item and banner keys. tabType and tabId are stored as well,
     * unlike in sendBannerClicked.
     */
    public static void sendBannersViewed(String tabName, String tabType, String tabId, String itemId, String itemType, String itemName, int index, String bannerId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("bannersViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        // eventCategory and eventAction are fixed strings that only this method adds; eventAction
        // repeats the event name.
        map.put("eventCategory", "impressions");
        map.put("eventAction", "bannersViewed");
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        if (itemName == null) {
            itemName = "";
        }
        map.put("itemName", itemName);
        // time is the moment of sending, taken from System.currentTimeMillis, rather than a caller
        // value as in sendItemsViewed.
        map.put("time", System.currentTimeMillis());
        if (tabId == null) {
            tabId = "";
        }
        map.put("tabId", tabId);
        map.put("index", index);
        if (tabType == null) {
            tabType = "";
        }
        map.put("tabType", tabType);
        if (bannerId == null) {
            bannerId = "";
        }
        map.put("bannerID", bannerId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Update counterpart of sendPlayNextCardClicked, with the same three keys.
     */
    public static void sendPlayNextCardUpdate(String type, String videoType, String id) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("playNextCardUpdate", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (type == null) {
            type = "";
        }
        map.put("type", type);
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        if (id == null) {
            id = "";
        }
        map.put("id", id);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends cardsViewed with tab and card details only; it stores no item keys and no index.
     */
    public static void sendCardsViewed(String tabName, String cardId, String cardName, String cardType) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("cardsViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (tabName == null) {
            tabName = "";
        }
        map.put("tabName", tabName);
        if (cardId == null) {
            cardId = "";
        }
        map.put("cardID", cardId);
        if (cardName == null) {
            cardName = "";
        }
        map.put("cardName", cardName);
        if (cardType == null) {
            cardType = "";
        }
        map.put("cardType", cardType);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends playNextDelete after turning two numeric codes into the type and videoType strings
     * that sendPlayNextCardClicked receives directly.
     */
    public static void sendPlayNextDelete(int playNextPosition, int playNextClipShowId, String contentId) {
        // Positions 0 to 3 map to continue, next, new and watchlist. Any other value, such as 4 or
        // -1, leaves type as "", and the event is still sent.
        String type = "";
        if (playNextPosition == 0) {
            type = "continue";
        } else if (playNextPosition == 1) {
            type = "next";
        } else if (playNextPosition == 2) {
            type = "new";
        } else if (playNextPosition == 3) {
            type = "watchlist";
        }
        // Only 0 counts as movie_film; every other value, for example 1 or 42, gives
        // tvshow_episode.
        String videoType = playNextClipShowId == 0 ? "movie_film" : "tvshow_episode";
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("playNextDelete", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        map.put("type", type);
        map.put("videoType", videoType);
        if (contentId == null) {
            contentId = "";
        }
        map.put("id", contentId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends changePINClicked with no params of its own; the fail and succeed events below spell it
     * changePin.
     */
    public static void sendChangePINClicked() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("changePINClicked", EngagementTracker.primaryEventFilter));
    }

    /**
     * Returns the playerBuffering event unsent.
     */
    public static Event createPlayerBuffering() {
        return new AnalyticsEvent("playerBuffering", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends changePinFail with no params of its own.
     */
    public static void sendChangePinFail() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("changePinFail", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends programListButtonClicked with the itemID.
     */
    public static void sendProgramListButtonClicked(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("programListButtonClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends changePinSucceed with no params of its own.
     */
    public static void sendChangePinSucceed() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("changePinSucceed", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends programListCollapsed with the itemID.
     */
    public static void sendProgramListCollapsed(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("programListCollapsed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends detailClicked with the item id and type, the button, the card name and the source.
     */
    public static void sendDetailClicked(String itemId, String itemType, String button, String cardName, String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("detailClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        if (itemType == null) {
            itemType = "";
        }
        map.put("itemType", itemType);
        if (button == null) {
            button = "";
        }
        map.put("button", button);
        if (cardName == null) {
            cardName = "";
        }
        map.put("cardName", cardName);
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends programNotAvailable with the itemID.
     */
    public static void sendProgramNotAvailable(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("programNotAvailable", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends drawerOpen with no params of its own.
     */
    public static void sendDrawerOpen() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("drawerOpen", EngagementTracker.primaryEventFilter));
    }

    /**
     * Returns the qualitySelection event unsent.
     */
    public static Event createQualitySelection() {
        return new AnalyticsEvent("qualitySelection", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends exoPreloadFail; time is the moment of the call, not a value supplied by the caller.
     */
    public static void sendExoPreloadFail(String videoId, String cause, String videoType) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("exoPreloadFail", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        map.put("time", System.currentTimeMillis());
        if (cause == null) {
            cause = "";
        }
        map.put("cause", cause);
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * The tracked name is the literal string removeHomeScreenConcent, which is spelled differently
     * from the method name. type is mapped through mapRecommendedType, so a null type throws.
     */
    public static void sendRemoveHomeScreenConsent(String type, String videoType, String videoId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("removeHomeScreenConcent", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        map.put("type", mapRecommendedType(type));
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends exoVideoPlayFail. currentPosition is stored as text through String.valueOf, so 12500
     * becomes "12500", unlike the numeric index values elsewhere.
     */
    public static void sendExoVideoPlayFail(String videoId, int currentPosition, String cause, String videoType, Uri uri) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("exoVideoPlayFail", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        map.put("currentPos", String.valueOf(currentPosition));
        map.put("time", System.currentTimeMillis());
        if (cause == null) {
            cause = "";
        }
        map.put("cause", cause);
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        // url and domain are added only for a non-null uri; with a null uri both keys are absent.
        // Uri.getHost returns null when the URI has no host, so domain can hold null.
        if (uri != null) {
            map.put("url", uri.toString());
            map.put("domain", uri.getHost());
        }
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends searchClearClicked with no params of its own.
     */
    public static void sendSearchClearClicked() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("searchClearClicked", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends forgetPinClicked with the source.
     */
    public static void sendForgetPinClicked(String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("forgetPinClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (source == null) {
            source = "";
        }
        map.put("source", source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends searchSuggClicked with query_from and query.
     */
    public static void sendSearchSuggClicked(String queryFrom, String query) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("searchSuggClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        if (query == null) {
            query = "";
        }
        map.put("query", query);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends genreSelection. The genre list is stored as JSON array text, in the same form as the
     * language list in sendLanguageSelection, and genreCount is stored as genreNum.
     */
    public static void sendGenreSelection(String[] genres, int genreCount, String source) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("genreSelection", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        map.put("genre", JsonUtils.toJsonArray(genres).toString());
        map.put("genreNum", genreCount);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends seasonSelected; the season number goes under index, next to the itemID.
     */
    public static void sendSeasonSelected(int seasonNumber, String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("seasonSelected", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        map.put("index", seasonNumber);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends genreTabFocused with no params of its own.
     */
    public static void sendGenreTabFocused() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("genreTabFocused", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends settingsClicked with query_from.
     */
    public static void sendSettingsClicked(String queryFrom) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("settingsClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    // Maps a home screen card title to the type reported in events.
    public static String mapRecommendedType(String type) {
        // Matching is exact and case-sensitive. "Movie Recommended" gives movie and "Show
        // Recommended" gives show; anything else, such as "movie recommended" or "Trending Now",
        // gives default. A null type throws NullPointerException at the first equals.
        return type.equals("Movie Recommended") ? "movie" : type.equals("Show Recommended") ? "show" : "default";
    }

    /**
     * Sends settingsPopUpViewed with query_from.
     */
    public static void sendSettingsPopUpViewed(String queryFrom) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("settingsPopUpViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (queryFrom == null) {
            queryFrom = "";
        }
        map.put("query_from", queryFrom);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends goLiveButtonClicked with no params of its own.
     */
    public static void sendGoLiveButtonClicked() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("goLiveButtonClicked", EngagementTracker.primaryEventFilter));
    }

    /**
     * Sends showDetailPageViewed with the itemID.
     */
    public static void sendShowDetailPageViewed(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("showDetailPageViewed", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        if (itemId == null) {
            itemId = "";
        }
        map.put("itemID", itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends helpTabFocused with no params of its own.
     */
    public static void sendHelpTabFocused() {
        tracking.Tracker.trackEvent(new AnalyticsEvent("helpTabFocused", EngagementTracker.primaryEventFilter));
    }

    /**
     * Returns the skipClicked event unsent.
     */
    public static Event createSkipClicked() {
        return new AnalyticsEvent("skipClicked", EngagementTracker.primaryEventFilter);
    }

    /**
     * Sends homeScreenCardClicked. type is mapped through mapRecommendedType with no null check,
     * so a null type throws before anything is sent.
     */
    public static void sendHomeScreenCardClicked(String type, String videoType, String videoId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("homeScreenCardClicked", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        map.put("type", mapRecommendedType(type));
        if (videoType == null) {
            videoType = "";
        }
        map.put("videoType", videoType);
        if (videoId == null) {
            videoId = "";
        }
        map.put("videoID", videoId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Returns the skipShown event unsent.
     */
    public static Event createSkipShown() {
        return new AnalyticsEvent("skipShown", EngagementTracker.primaryEventFilter);
    }

    /** The home screen channel job's update report: the same event as sendHomeScreenCardUpdate. */
    public static void trackChannelUpdate() {
        // Delegating keeps both methods on one event, so any change to sendHomeScreenCardUpdate
        // also changes what this reports.
        sendHomeScreenCardUpdate();
    }

    /** A card's item was shown: the itemsViewed event. */
    public static void sendItemViewed(String tabName, String tabType, String tabId, String cardId, String cardName, String cardType, String itemId, String itemType, long time, int index, String source) {
        // Passes all eleven arguments through unchanged, so the result is exactly the itemsViewed
        // event.
        sendItemsViewed(tabName, tabType, tabId, cardId, cardName, cardType, itemId, itemType, time, index, source);
    }

    /** The login screen was shown, from the given source: the loginPopUpShown event. */
    public static void sendLoginShown(String source) {
        // The source argument ends up under the type key of loginPopUpShown.
        sendLoginPopUpShown(source);
    }

    /** An action chosen on a detail screen (play, season, add_to_watchlist). */
    public static void sendItemSelected(String itemId, String itemName, String action, String sourceId, String source) {
        // Uses the same itemSelected event name as the eleven-argument overload but a different
        // key set; only itemID and source appear in both.
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("itemSelected", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        // The inline ternaries give the same null-to-"" replacement as the if blocks in the other
        // methods.
        map.put("itemID", itemId == null ? "" : itemId);
        map.put("itemName", itemName == null ? "" : itemName);
        map.put("action", action == null ? "" : action);
        map.put("sourceID", sourceId == null ? "" : sourceId);
        map.put("source", source == null ? "" : source);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /**
     * Sends detailLoaded with only the itemID, with null stored as "".
     */
    public static void sendDetailLoaded(String itemId) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("detailLoaded", EngagementTracker.primaryEventFilter);
        analyticsEvent.getParams().put("itemID", itemId == null ? "" : itemId);
        tracking.Tracker.trackEvent(analyticsEvent);
    }

    /** A search result got focus; same parameters as sendOnlineSearchResultSelected. */
    public static void sendOnlineSearchResultFocused(String query, String itemName, String itemType, String itemId, String queryFrom, boolean recommended, String fromStack) {
        // Same keys and null handling as the Clicked and Selected variants, sent under
        // onlineSearchResultFocused.
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("onlineSearchResultFocused", EngagementTracker.primaryEventFilter);
        Map<String, Object> map = analyticsEvent.getParams();
        map.put("query", query == null ? "" : query);
        map.put("itemName", itemName == null ? "" : itemName);
        map.put("itemType", itemType == null ? "" : itemType);
        map.put("itemID", itemId == null ? "" : itemId);
        map.put("query_from", queryFrom == null ? "" : queryFrom);
        // recommended is a primitive, so it is stored as a Boolean with no null check.
        map.put("recommended", recommended);
        map.put("fromStack", fromStack == null ? "" : fromStack);
        tracking.Tracker.trackEvent(analyticsEvent);
    }
}
