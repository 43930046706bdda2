package app.player4;

import a6.d_2;
import a6.s_2;
import a6.t_2;

import b6.s0_2;

import java.io.File;

import app.media.info.AppContextHolder;
import z5.a0_2;
import z5.l_2;
import z5.q_2;
import z5.v_2;
import z5.z_2;

public class DataSourceFactory {
    private static a6.e_2 databaseProvider;
    private static t_2 cache;
    private static l_2.a_2 client;
    private static q_2 transferListener;

    // 30 MB cache limit
    private static s_2 createCacheSize() {
        // The cast makes the product a long: 30 * 1024 * 1024 = 31,457,280 bytes.
        return new s_2((long) 30 * 1024 * 1024);
    }

    private static l_2.a_2 createClient(boolean isSupported) {
        z5.t_2 upstreamFactory = new z5.t_2(AppContextHolder.getAppContext(), getTransferListener(isSupported), createMxPlayerFactory(true));
        t_2 sharedCache = getCache();
        return new d_2(
                sharedCache, upstreamFactory,
                new z_2.a_2(), new a6.b_2.b_3().b(sharedCache),
                2, null);
    }

    public static l_2.a_2 createMxPlayerClient() {
        String str = s0_2.i0(AppContextHolder.getAppContext(), "MXPlayer");
        return new v_2(str, getTransferListener(true));
    }

    public static a0_2.c_2 createMxPlayerFactory(boolean isSupported) {
        String str = s0_2.i0(AppContextHolder.getAppContext(), "MXPlayer");
        return new v_2(str, getTransferListener(true));
    }

    private static t_2 createCache(a6.e_2 databaseProvider) {
        return new t_2(new File(CacheDirProvider.getCacheDir(AppContextHolder.getAppContext())), databaseProvider);
    }

    /**
     * Built only on the first call, so isSupported matters only then; later calls return the same
     * instance whatever they pass.
     */
    public static l_2.a_2 getClient(boolean isSupported) {
        if (client == null) {
            client = createClient(isSupported);
        }
        return client;
    }

    /**
     * Returns null when isSupported is false, so callers must accept a missing listener; otherwise
     * every caller shares one instance.
     */
    public static q_2 getTransferListener(boolean isSupported) {
        if (isSupported) {
            if (transferListener == null) {
                transferListener = new q_2();
            }
            return transferListener;
        }
        return null;
    }

    public static t_2 getCache() {
        if (cache == null) {
            // The first call also stores the size object in databaseProvider before the cache is
            // built with it.
            cache = createCache(databaseProvider = createCacheSize());
        }
        return cache;
    }
}
