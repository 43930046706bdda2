/*
 * Keeps a process-wide map from a CDN host to the host that replaced it, plus a per-player
 * switcher that moves playback to another host after repeated stalls. The switcher rewrites each
 * play URI's scheme-and-host prefix to the preferred replacement, counts stalls from loading
 * transitions, and after five within a 30-second window picks the next host in the provider's
 * list. Each switch updates the shared map and persists it with a timestamp. The singleton reloads
 * that cache on creation only if it is under three hours old.
 */
package cdn;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.PlayInfo;

import app.media.info.CollectionUtils;
import app.util3.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CdnManager {
    private Map<String, String> preferredCdns = new HashMap<>();

    private static CdnManager instance;

    public CdnManager() {
        // A missing, unparsable, empty or expired cache (three hours or older) leaves the map
        // empty.
        CdnCacheEntry cache = CdnCacheEntry.fromJson(AppInfo.getString("key_preferred_cdns"));
        if (cache != null && !CollectionUtils.isEmpty(cache.getCdns())
                && System.currentTimeMillis() - cache.getTimestamp() < TimeUnit.HOURS.toMillis(3L)) {
            preferredCdns.putAll(cache.getCdns());
        }
    }

    private static String extractHost(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        String host = Uri.parse(uri).getHost();
        if (TextUtils.isEmpty(host)) return null;
        int index = uri.indexOf(host);
        if (index < 0) return null;
        return uri.substring(0, index + host.length());
    }

    /**
     * Holds the last list fetched by any switcher and is overwritten on every fetch.
     */
    public List<String> cdnList;

    /**
     * Returns null when the context does not implement CdnProvider, so the caller gets no
     * switcher.
     */
    public static PlaybackInterceptor createSwitcher(Context context) {
        return context instanceof CdnProvider ? new PlaybackCdnSwitcher(((CdnProvider)context)) : null;
    }

    public static CdnManager getInstance() {
        if (instance == null) {
            synchronized (CdnManager.class) {
                if (instance == null) {
                    instance = new CdnManager();
                }
            }
        }

        return instance;
    }

    /**
     * Redirects every key that currently points at oldUrl to newUrl, or maps oldUrl itself when
     * none do. With {A→B}, switching B to C gives {A→C}. Switching B back to A instead removes
     * A→B, so A never maps to itself, and then adds B→A because no other key pointed at B.
     */
    private void updatePreferred(String oldUrl, String newUrl) {
        if (TextUtils.isEmpty(oldUrl) || TextUtils.isEmpty(newUrl)) return;

        if (TextUtils.equals(oldUrl, newUrl)) return;

        List<String> relativeKeys = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iterator = preferredCdns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (TextUtils.equals(entry.getValue(), oldUrl)) {
                if (TextUtils.equals(entry.getKey(), newUrl)) {
                    iterator.remove();
                } else {
                    relativeKeys.add(entry.getKey());
                }
            }
        }

        if (CollectionUtils.isEmpty(relativeKeys)) {
            preferredCdns.put(oldUrl, newUrl);
        } else {
            for (String relativeKey : relativeKeys) {
                preferredCdns.put(relativeKey, newUrl);
            }
        }

        AppInfo.putString("key_preferred_cdns", CdnCacheEntry.toTimestampedJson(preferredCdns));
    }

    private static class PlaybackCdnSwitcher implements PlaybackInterceptor {
        private CdnProvider provider;

        private String currentHost;
        private String currentCdn;

        private boolean playing;
        private long playStartTime;
        private long windowStart;
        private int failureCount;

        /**
         * A null provider makes fetchCdns return an empty list, which turns rewriting and
         * switching into no-ops.
         */
        private PlaybackCdnSwitcher(CdnProvider provider) {
            if (provider == null) return;

            this.provider = provider;
        }

        private List<String> fetchCdns() {
            if (provider != null) {
                List<String> cdns = provider.getCdnList();
                CdnManager.getInstance().cdnList = cdns;
                return cdns;
            }

            return new ArrayList<>();
        }

        /**
         * The first stall opens a 30-second window and counts one; later stalls inside it add one
         * each, and the fifth switches host and resets. A stall after the window expired only
         * resets and is not counted, so stalls at 0, 5, 10, 15 and 20 s switch, while a second
         * stall at 31 s starts over from zero.
         */
        private void recordStall(long nowTime, long duration) {
            if (windowStart == 0) {
                windowStart = nowTime;
                failureCount++;
            } else {
                if (nowTime - windowStart > 30 * 1000) {
                    resetFailures();
                } else {
                    failureCount++;

                    if (failureCount >= 5) {
                        // 切换域名
                        switchCdn(currentHost);
                        resetFailures();
                    }
                }
            }
        }

        /**
         * Picks the entry after beSwitched and wraps past the end; a host not in the list, or an
         * empty one, gives index -1 and so the first entry. With [A, B, C], C moves to A. A
         * one-entry list yields the same host, which updatePreferred ignores. The new host takes
         * effect at the next rewriteUri call.
         */
        private void switchCdn(String beSwitched) {
            List<String> cdns = fetchCdns();
            if (CollectionUtils.isEmpty(cdns)) {
                currentCdn = null;
                return;
            }

            int index = TextUtils.isEmpty(beSwitched) ? -1 : cdns.indexOf(beSwitched);
            if (index == cdns.size() - 1) {
                currentCdn = cdns.get(0);
            } else {
                currentCdn = cdns.get(index + 1);
            }

            CdnManager.getInstance().updatePreferred(beSwitched, currentCdn);
        }

        private void resetFailures() {
            failureCount = 0;
            windowStart = 0;
        }

        /**
         * Only URIs whose host prefix is in the provider's list are changed. The preferred map is
         * read only while currentCdn is empty, so a host chosen by switchCdn sticks for this
         * player. String.replace swaps every occurrence of the prefix in the URI.
         */
        @Override
        public PlayInfo rewriteUri(PlayInfo playInfo) {
            String uri = playInfo.getUri();
            currentHost = extractHost(uri);

            List<String> cdns = fetchCdns();
            if (CollectionUtils.isEmpty(cdns)) return playInfo;

            boolean isCdnUri = cdns.contains(currentHost) && !TextUtils.isEmpty(currentHost);
            if (!isCdnUri) return playInfo;

            if (TextUtils.isEmpty(currentCdn)) {
                currentCdn = CdnManager.getInstance().preferredCdns.get(currentHost);
            }

            if (TextUtils.isEmpty(currentCdn)) return playInfo;

            if (TextUtils.equals(currentHost, currentCdn)) return playInfo;

            if (cdns.contains(currentCdn)) {
                playInfo.setUri(uri.replace(currentHost, currentCdn));
                currentHost = currentCdn;
            } else {
                // A preferred host no longer in the list is removed from the in-memory map only;
                // the persisted cache is not rewritten here.
                CdnManager.getInstance().preferredCdns.remove(currentHost);
            }
            return playInfo;
        }

        /**
         * Each change from loading to not loading counts as one stall, whatever its length.
         * elapsedRealtime keeps the timing independent of wall-clock changes.
         */
        @Override
        public void onLoadingChanged(boolean loading) {
            long nowTime = SystemClock.elapsedRealtime();
            if (loading) {
                playStartTime = nowTime;
            } else {
                if (playing) {
                    long blockedDuration = nowTime - playStartTime;
                    recordStall(nowTime, blockedDuration);
                }
            }
            playing = loading;
        }

        /**
         * Clears the count and the window, so stalls before a seek never combine with later ones.
         */
        @Override
        public void onSeekProcessed() {
            resetFailures();
        }
    }
}
