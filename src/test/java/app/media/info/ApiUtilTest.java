/*
 * Runs a local HttpServer and points the app's backend redirect at it through a system property,
 * so that ApiUtil calls to example hosts land on it. The handler records the headers and body of
 * each request outside /v1/ads/. It answers 404 for paths starting with /missing and 200 with a
 * small JSON body otherwise. The test then checks the headers sent, the mapping of JSON to an
 * object, the POST body and content type, and how each ApiUtil method reports a 404.
 */
package app.media.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.net.BackendRedirect;

/**
 * ApiUtil's calls go through HttpClientUtil with the common headers; only 200 is success,
 * other codes become ServiceException (postString swallows it, postStringWithHeaders rethrows).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {

    private HttpServer server;
    /**
     * These hold the last recorded headers and body; they are atomic references because the server
     * handler runs on its own thread while the test thread reads them.
     */
    private final AtomicReference<Headers> headers = new AtomicReference<>();
    private final AtomicReference<String> body = new AtomicReference<>();

    /**
     * Target type for requestObject; its public name field is filled from the JSON answer.
     */
    public static class Answer {
        public String name;
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // redirect property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The app's start fetches its ad config in the background (without the common headers):
            // only the test's own requests are recorded.
            if (!exchange.getRequestURI().getPath().startsWith("/v1/ads/")) {
                headers.set(exchange.getRequestHeaders());
                body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // Only the status depends on the path: /missing gives 404 with a message body, while
            // /v1/tabs gives 200 with name ok.
            int code = exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200;
            byte[] out = (code == 200 ? "{\"name\":\"ok\"}" : "{\"message\":\"no\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.setProperty(BackendRedirect.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        // Clearing the property after each test keeps later tests from being redirected to this
        // stopped server.
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop(0);
    }

    @Test
    public void requestsCarryTheCommonHeadersAndNon200Fails() {
        assertEquals("{\"name\":\"ok\"}", ApiUtil.getString("https://api.example/v1/tabs"));
        Headers sent = headers.get();
        assertEquals("android", sent.getFirst("X-Platform"));
        assertEquals("103", sent.getFirst("X-App-Version"));
        assertEquals("1.15.9G", sent.getFirst("X-Version-Name"));
        assertEquals("com.torvonex.videoplayer.television", sent.getFirst("X-packagename"));
        assertFalse(sent.getFirst("X-Resolution").isEmpty());
        assertNull("empty values are dropped", sent.getFirst("X-District"));
        assertNull("nobody logged in", sent.getFirst("authorization"));

        assertEquals("ok", ApiUtil.requestObject("https://api.example/v1/x", Answer.class).name);

        assertEquals("{\"name\":\"ok\"}", ApiUtil.postString("https://api.example/v1/user/config", "{\"lang\":[\"en\"]}"));
        assertEquals("{\"lang\":[\"en\"]}", body.get());
        assertTrue(headers.get().getFirst("Content-Type").startsWith("application/json"));

        try {
            ApiUtil.getString("https://api.example/missing");
            fail("404 is no success");
        } catch (Exception e) {
            // The cast also checks that the failure is a ServiceException, which keeps the
            // response code and the raw error body.
            assertEquals(404, ((ServiceException) e).code);
            assertEquals("{\"message\":\"no\"}", ((ServiceException) e).detail);
        }
        assertEquals("", ApiUtil.postString("https://api.example/missing", "{}"));
        try {
            ApiUtil.postStringWithHeaders("https://api.example/missing", "{}", false);
            fail("rethrown");
        } catch (Exception e) {
            assertEquals(404, ((ServiceException) e).code);
        }
    }
}
