package app.netcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.net.BackendRedirect;
import app.subscription.groups.GetGroupDetailsWithCache;
import stubs.server.BackendServer;

/**
 * Job 64: the file-cached group request (GetGroupDetailsWithCache on CachedRequest) fetches the
 * groups once from the stand-in, keeps the answer in the cache dir and serves later calls from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedRequestTest {

    private static List<Object> fetch(Context context, String groupId) throws InterruptedException {
        List<Object> results = new ArrayList<>();
        GetGroupDetailsWithCache.Companion.create(bean -> {
            results.add(bean.getName());
            return kotlin.Unit.INSTANCE;
        }, error -> {
            results.add(error);
            return kotlin.Unit.INSTANCE;
        }).fetchGroupDetails(context, groupId);
        for (int i = 0; i < 150 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return results;
    }

    @Test
    public void groupsComeFromTheServerOnceThenFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cached = new File(context.getCacheDir(), "getGroups");
        cached.delete();
        BackendServer server = BackendServer.start(0);
        System.setProperty(BackendRedirect.PROPERTY, server.baseUrl());
        try {
            assertEquals("[Premium]", fetch(context, "grp_premium").toString());
            assertTrue(cached.exists());
            assertTrue(fetch(context, "nope").get(0) instanceof NullPointerException);
        } finally {
            server.stop();
            System.clearProperty(BackendRedirect.PROPERTY);
        }
        // The backend is gone: the answer comes from the cache, matched on the cms id too.
        assertEquals("Ad Free", fetch(context, "cms_adfree").get(0));
    }
}
