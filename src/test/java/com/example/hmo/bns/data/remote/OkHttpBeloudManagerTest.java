/*
 * Drives OkHttpBeloudManager's request methods against an in-process MockWebServer, then reads
 * back the recorded requests to check the method, body and Authorization header. The tests cover
 * which calls carry basic auth, how loadServerData sends its JSON as a multipart field named data
 * with the signed-in reader added as me, how a refused connection differs between the POST and GET
 * helpers, and cancelling a call by its tag.
 */
package com.example.hmo.bns.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.hmo.bns.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class OkHttpBeloudManagerTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, which url()
     * starts on first use.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** Job 8: GET and POST with basic auth, get() without, and JSON as the multipart field data with me. */
    @Test
    public void callsReachTheServerAsBuilt() throws Exception {
        // A stored key makes loadServerData add "me" to the JSON.
        String reader = StubServer.signIn();
        // MockWebServer answers in queue order, so the call made Nth gets answerN.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("answer" + i));
        String url = server.url("/x").toString();

        assertEquals("answer0", OkHttpBeloudManager.loadUrl(url, 5));
        assertEquals("answer1", OkHttpBeloudManager.get(url, 5).body().string());
        assertEquals("answer2", OkHttpBeloudManager.loadUrlWithPost(url, new FormBody.Builder().add("a", "b").build(), 5));
        assertEquals("answer3", OkHttpBeloudManager.loadServerData(RuntimeEnvironment.getApplication(), url, new JSONObject().put("k", 1), false, 5));

        // takeRequest returns requests in arrival order, so these names follow the order of the
        // four calls.
        RecordedRequest get = server.takeRequest(), plain = server.takeRequest(), post = server.takeRequest(), data = server.takeRequest();
        assertTrue(get.getHeader("Authorization").startsWith("Basic "));
        assertNull(plain.getHeader("Authorization"));
        assertEquals("POST", post.getMethod());
        assertEquals("a=b", post.getBody().readUtf8());
        assertTrue(data.getHeader("Authorization").startsWith("Basic "));
        String body = data.getBody().readUtf8();
        assertTrue(body.contains("name=\"data\""));
        // "me" follows "k" in the JSON loadServerData sends.
        assertTrue(body.contains("{\"k\":1,\"me\":\"" + reader + "\"}"));
    }

    @Test
    public void meIsAddedOnlyWithAStoredReader() throws Exception {
        server.enqueue(new MockResponse());
        // There is no signIn here, and Robolectric gives each test fresh shared preferences, so no
        // reader key is stored.
        OkHttpBeloudManager.loadServerData(RuntimeEnvironment.getApplication(), server.url("/").toString(), new JSONObject(), false, 5);
        assertFalse(server.takeRequest().getBody().readUtf8().contains("\"me\""));
    }

    @Test
    public void failedPostGivesEmptyTextWhileFailedGetThrows() throws Exception {
        String url = server.url("/").toString();
        // The URL is taken first, then the server is stopped, so calls to it fail to connect.
        server.shutdown();
        // The POST helper swallows the failure and returns empty text.
        assertEquals("", OkHttpBeloudManager.loadUrlWithPost(url, new FormBody.Builder().build(), 5));
        try {
            OkHttpBeloudManager.loadUrl(url, 5);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void cancelStopsTheTaggedCall() throws Exception {
        // NO_RESPONSE keeps the call waiting until it is cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ExecutorService thread = Executors.newSingleThreadExecutor();
        // Runs on another thread because loadUrl blocks; "search" is the tag that cancel uses.
        Future<String> call = thread.submit(() -> OkHttpBeloudManager.loadUrl(server.url("/").toString(), 60, "search"));
        // Waits until the request arrives, so the cancel below targets a call already in flight.
        server.takeRequest();
        OkHttpBeloudManager.cancel("search");
        try {
            // The 5-second limit makes a cancel that has no effect fail the test instead of
            // waiting out the 60-second timeout.
            call.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // The cancelled call surfaces in the caller as an IOException.
            assertTrue(e.getCause() instanceof IOException);
        }
        thread.shutdown();
    }
}
