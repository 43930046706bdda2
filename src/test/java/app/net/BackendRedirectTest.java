/*
 * Tests BackendRedirect, which takes a backend base URL from a system property and rewrites
 * matching request URLs to it. One test installs it on an OkHttp builder and sends a real request
 * to a local HttpServer. The other calls rewrite directly on HttpUrl and String values, with the
 * property unset and then set.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BackendRedirectTest {

    /**
     * The property is process-wide, so it is cleared after each test.
     */
    @After
    public void clear() {
        System.clearProperty(BackendRedirect.PROPERTY);
    }

    @Test
    public void exampleHostsGoToTheConfiguredBackendKeepingPathAndQuery() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> seen = new AtomicReference<>();
        server.createContext("/", exchange -> {
            // Records the path and query as received, so they can be compared with the original
            // URL, including the percent-encoded space.
            seen.set(exchange.getRequestURI().toString());
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty(BackendRedirect.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            OkHttpClient client = BackendRedirect.install(new OkHttpClient.Builder()).build();
            try (Response response = client.newCall(new Request.Builder()
                    .url("https://api.tvapp.example/v1/tabs?lang=en&x=%20").build()).execute()) {
                assertEquals("ok", response.body().string());
            }
            assertEquals("/v1/tabs?lang=en&x=%20", seen.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void otherHostsAndAnUnsetSettingAreLeftAlone() {
        HttpUrl url = HttpUrl.get("https://api.tvapp.example/v1/a");
        // With the property unset, rewrite returns the very same HttpUrl object.
        assertSame(url, BackendRedirect.rewrite(url));
        System.setProperty(BackendRedirect.PROPERTY, "http://127.0.0.1:8123/base/");
        HttpUrl other = HttpUrl.get("https://cdn.other.org/x");
        assertSame(other, BackendRedirect.rewrite(other));
        // The base path /base/ is kept and the request path is appended after it, so /v1/a becomes
        // /base/v1/a.
        assertEquals("http://127.0.0.1:8123/base/v1/a", BackendRedirect.rewrite(url).toString());
        // A String that is not a URL comes back unchanged.
        assertEquals("not a url", BackendRedirect.rewrite("not a url"));
    }
}
