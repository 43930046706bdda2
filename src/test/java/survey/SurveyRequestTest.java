/*
 * Exercises the survey request builder against a local HTTP server that plays the survey service.
 * GET requests get a one-question survey and have their URI recorded; POST requests have their
 * body recorded and get 200 or 409. Each test points the request class's static base URL at that
 * server and restores it afterwards. Results arrive through listener callbacks, which the test
 * waits for while idling the main looper.
 */
package survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvitec.monetize.v2.surveyAds.model.SurveyAdsResponse;
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerResponse;
import com.torvitec.monetize.v2.surveyAds.model.SurveyAnswerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Survey ads: the survey is fetched by id, and an answer is posted once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyRequestTest {

    /**
     * One question, q1, with two options, o1 and o2; the tests use o2 as an answer already given.
     */
    private static final String SURVEY = "{\"id\":\"s1\",\"questionAndAnswers\":[{\"id\":\"q1\","
            + "\"question\":{\"value\":\"Which genre?\"},\"answer\":{\"type\":\"MULTICHOICE\","
            + "\"options\":[{\"id\":\"o1\",\"name\":\"Drama\"},{\"id\":\"o2\",\"name\":\"Comedy\"}]}}]}";

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence atomic references.
     */
    private final AtomicReference<String> postedBody = new AtomicReference<>();
    private final AtomicReference<String> query = new AtomicReference<>();
    private String savedBase;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v1/survey", exchange -> {
            int status = 200;
            String body = SURVEY;
            if ("POST".equals(exchange.getRequestMethod())) {
                postedBody.set(read(exchange.getRequestBody()));
                // Any body containing the option id o2 counts as a repeat answer and gets 409 with
                // a message; every other POST gets 200 with an empty JSON object.
                status = postedBody.get().contains("o2") ? 409 : 200;
                body = status == 200 ? "{}" : "{\"message\":\"already responded\"}";
            } else {
                query.set(exchange.getRequestURI().toString());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // The base URL is a static shared by every request, so the previous value is kept for
        // tearDown to restore.
        savedBase = SurveyRequest.baseUrl;
        SurveyRequest.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/v1/survey";
    }

    @After
    public void tearDown() {
        SurveyRequest.baseUrl = savedBase;
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each followed by running what is queued
        // on the main looper so posted callbacks can run. It returns as soon as the reference is
        // set and does not fail on timeout, leaving that to the assertions.
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesSurveyByIdAndParsesQuestion() throws Exception {
        AtomicReference<SurveyAdsResponse> result = new AtomicReference<>();
        new SurveyRequest.Builder().useGet().setSurveyId("s1").addParam("advertiseId", "ad-1")
                .setListener(new SurveyRequest.ResponseListener() {
                    @Override
                    public void onSuccess(SurveyAdsResponse response) {
                        result.set(response);
                    }

                    @Override
                    public void onError(int code) {
                    }
                }).build().send();
        await(result);

        assertNotNull(result.get());
        // The survey id is appended as a path segment after the base URL, and added params become
        // the query string.
        assertEquals("/v1/survey/s1?advertiseId=ad-1", query.get());
        // getQuery gives the only entry of questionAndAnswers here, and the JSON type MULTICHOICE
        // matches the enum's value.
        assertEquals("Which genre?", result.get().getQuery().getQuestion().getValue());
        assertEquals(SurveyAnswerType.MULTI_CHOICE.getValue(), result.get().getQuery().getAnswer().getType());
    }

    @Test
    public void postsAnswerAndReportsAlreadyResponded() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        // onAlreadyResponded is overridden here to tell a 409 apart from other errors; the first
        // test's listener gets by without it or onCancel.
        SurveyRequest.ResponseListener listener = new SurveyRequest.ResponseListener() {
            @Override
            public void onSuccess(SurveyAdsResponse response) {
                outcome.set("ok");
            }

            @Override
            public void onError(int code) {
                outcome.set("error " + code);
            }

            @Override
            public void onAlreadyResponded() {
                outcome.set("already");
            }
        };
        new SurveyRequest.Builder().post().setType(2).setSurveyId("s1")
                .setResponse(new SurveyAnswerResponse(Collections.singletonList("o1"), null))
                .addParam("questionAndAnswerId", "q1").addParam("advertiseId", null)
                .setListener(listener).build().send();
        await(outcome);
        assertEquals("ok", outcome.get());
        String body = postedBody.get();
        // For POST the params go into the JSON body together with the type, the survey id and the
        // chosen option ids; a param added with a null value is left out.
        assertTrue(body, body.contains("\"multiChoiceAnswerIds\":[\"o1\"]"));
        assertTrue(body, body.contains("\"type\":2") && body.contains("\"surveyId\":\"s1\""));
        assertTrue(body, body.contains("\"questionAndAnswerId\":\"q1\"") && !body.contains("advertiseId"));

        // Cleared so await waits for the second request instead of returning on the first outcome.
        outcome.set(null);
        new SurveyRequest.Builder().post().setType(2).setSurveyId("s1")
                .setResponse(new SurveyAnswerResponse(Collections.singletonList("o2"), null))
                .setListener(listener).build().send();
        await(outcome);
        // The 409 reaches onAlreadyResponded, not onError.
        assertEquals("already", outcome.get());
    }

    @Test
    public void cancelledRequestReportsCancelOnly() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        SurveyRequest request = new SurveyRequest.Builder().useGet().setSurveyId("s1")
                .setListener(new SurveyRequest.ResponseListener() {
                    @Override
                    public void onSuccess(SurveyAdsResponse response) {
                        outcome.set("ok");
                    }

                    @Override
                    public void onError(int code) {
                        outcome.set("error");
                    }

                    @Override
                    public void onCancel() {
                        outcome.set("cancel");
                    }
                }).build();
        request.send();
        request.cancel();
        await(outcome);
        // After cancel is reported, a further wait and looper run give a late success or error the
        // chance to overwrite the outcome, so the assertion proves cancel was the only report.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", outcome.get());
    }
}
