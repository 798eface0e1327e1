/*
 * Checks BeloudClient's read tracking against the stub server, and what BnClient returns when the
 * server cannot be reached.
 */
package com.example.hmo.bns.data.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.hmo.bns.StubServer;
import com.example.hmo.bns.bnsingup.BnClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BeloudClientTest {

    /** Job 9: a read reaches the server's A/B test tracker with its keys. */
    @Test
    public void trackUserReadRecordsTheReadOnTheServer() throws Exception {
        StubServer.start();
        String reader = StubServer.signIn();
        // The log line shows where each argument lands: the article in "article", the two keys in
        // "ab" and "ab2", and the reader key in "me".
        BeloudClient.trackUserRead(RuntimeEnvironment.getApplication(), "article-7", "keyA", "keyB");
        assertTrue(StubServer.log().contains("a_b_test_tracker {\"ab\": \"keyA\", \"ab2\": \"keyB\", \"article\": \"article-7\", \"me\": \"" + reader + "\"}"));
    }

    /** A failed request gives the callers an empty list, or null where the caller handles null. */
    @Test
    public void serverCallsAnswerEmptyWhenTheRequestFails() throws Exception {
        // Saved so the finally block can restore it for later tests.
        String server = System.getProperty("bns.server");
        // Binds a free port, then closes it when the block ends, so connections to that port are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bns.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            Context context = RuntimeEnvironment.getApplication();
            assertTrue(BnClient.getUserFollowedCities(context).isEmpty());
            assertTrue(BnClient.getUserFollowedTopics(context).isEmpty());
            assertTrue(BnClient.getCitiesForUser(context, 1, 2).isEmpty());
            assertTrue(BnClient.getCountryTopCities(context).isEmpty());
            assertTrue(BnClient.searchCities(context, "a", "").isEmpty());
            // searchTopics is the one call that returns null on failure.
            assertNull(BnClient.searchTopics(context, ""));
        } finally {
            // Restoring matters because StubServer.start returns early once running and would not
            // set the property again.
            if (server == null) System.clearProperty("bns.server");
            else System.setProperty("bns.server", server);
        }
    }
}
