package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.media.info.ServiceException;
import app.net.BackendRedirect;

/**
 * ApiRequest sends GET params as the query and POST params as a JSON body, with the common
 * headers, and hands the answer (or a ServiceException for a non-200) to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private HttpServer server;
    /**
     * The server's handler threads write this list and the test thread reads it, so adds are made
     * under its lock.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (seen) {
                // A record has the form "METHOD URI BODY PLATFORM". A GET has an empty body, which
                // leaves two spaces, as in "GET /v1/x?q=a  android".
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " "
                        + exchange.getRequestHeaders().getFirst("X-Platform"));
            }
            // Only the path decides the status, so the https hosts in the tests do not matter once
            // they are redirected here.
            int code = exchange.getRequestURI().getPath().equals("/mail/pwd") ? 200 : 500;
            byte[] out = (code == 200 ? "{\"status\":\"success\"}" : "down").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent before writing, so the client reads a fixed-length
            // response.
            exchange.sendResponseHeaders(code, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        // The server was bound to port 0, so the real port is read back from the server's address.
        System.setProperty(BackendRedirect.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        System.clearProperty(BackendRedirect.PROPERTY);
        server.stop(0);
    }

    /**
     * Returns the parsed String on success or the Throwable on error. It returns null if neither
     * arrives in 100 rounds of a 20 ms sleep plus a looper idle.
     */
    private static Object run(ApiRequest<String> request) throws InterruptedException {
        Object[] result = new Object[1];
        request.start(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onAPIError(ApiRequest api, Throwable throwable) {
                result[0] = throwable;
            }

            @Override
            public String onAPILoadAsync(String response) {
                // The "parsed " prefix in the result shows that the raw body went through
                // onAPILoadAsync before onAPISuccessful received it.
                return "parsed " + response;
            }

            @Override
            public void onAPISuccessful(ApiRequest api, String data) {
                result[0] = data;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postsJsonParamsAndGetsWithQuery() throws Exception {
        Object posted = run(new ApiRequest.ApiRequestBuilder().setUrl("https://backend.example/mail/pwd")
                .usePost().addParam("key", "1").build());
        assertEquals("parsed {\"status\":\"success\"}", posted);
        // POST params are sent as the JSON body {"key":"1"}, and the path /mail/pwd survives the
        // host redirect.
        assertEquals("POST /mail/pwd {\"key\":\"1\"} android", seen.get(0));

        Object failed = run(new ApiRequest.ApiRequestBuilder().setUrl("https://api.example/v1/x")
                .useGet().addParam("q", "a").build());
        // The failed GET is the second request recorded on this test's server, and its param
        // travels in the query.
        assertEquals("GET /v1/x?q=a  android", seen.get(1));
        assertTrue(String.valueOf(failed), failed instanceof ServiceException);
        // ServiceException carries the HTTP status in code and the response body in detail.
        assertEquals(500, ((ServiceException) failed).code);
        assertEquals("down", ((ServiceException) failed).detail);
    }

    @Test
    public void getEncodesQueryValues() throws Exception {
        run(new ApiRequest.ApiRequestBuilder().setUrl("https://api.example/v1/x")
                .useGet().addParam("q", "a b&c=d").build());
        // The space must become %20 and '&' and '=' must be escaped, so "a b&c=d" stays a single q
        // value. contains is used because only one request is recorded in this test.
        assertTrue(String.valueOf(seen), seen.contains("GET /v1/x?q=a%20b%26c%3Dd  android"));
    }
}
