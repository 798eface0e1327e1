/*
 * Tests TopicsInterestActivity against StubServer: a topic followed through BnClient before launch
 * comes back selected, taps toggle the selection and swap Skip and Next, and Next replaces the
 * follows both in DBS and through BnClient before opening the dashboard. Signing in happens inside
 * the test rather than in setUp.
 */
package com.example.hmo.bns.presentation.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.StubServer;
import com.example.hmo.bns.bnsingup.BnClient;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicsInterestActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Background loads run inline, so they complete within the looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Job 2: followed topics come back selected; tapping toggles; Next replaces the follows. */
    @Test
    public void followedTopicsShowSelectedAndNextSavesTheSelection() {
        StubServer.signIn();
        // Politics (id 1) is followed with an empty second list before the screen opens, so the
        // load must find it.
        BnClient.follow(RuntimeEnvironment.getApplication(), Collections.singletonList(new Topic(1, "Politics")), Collections.emptyList());

        TopicsInterestActivity activity = Robolectric.buildActivity(TopicsInterestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rvTopics);
        // Twelve topics load; Politics sits at position 0 and Technology, id 3 judging by the
        // later checks, at position 2.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(DBS.isTopicFollowedOrUnfollowed(1, true));
        View politics = list.findViewHolderForAdapterPosition(0).itemView;
        View technology = list.findViewHolderForAdapterPosition(2).itemView;
        // A selected topic's text is opaque white, 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, ((TextView) politics.findViewById(R.id.textViewTopic)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vNext).getVisibility());

        // Deselecting the only selected topic leaves none, so Next hides and Skip shows.
        politics.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vSkip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vNext).getVisibility());
        technology.performClick();
        assertEquals(0xFFFFFFFF, ((TextView) technology.findViewById(R.id.textViewTopic)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vNext).getVisibility());
        activity.findViewById(R.id.vNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Politics is no longer followed and only id 3 remains on the server, so Next replaces the
        // earlier follows rather than adding to them.
        assertFalse(DBS.isTopicFollowedOrUnfollowed(1, true));
        assertTrue(DBS.isTopicFollowedOrUnfollowed(3, true));
        assertEquals(Collections.singletonList(3), followedTopicIds());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the user's followed topics back through BnClient as ids, in the order returned.
     */
    private static List<Integer> followedTopicIds() {
        List<Integer> ids = new ArrayList<>();
        for (Topic topic : BnClient.getUserFollowedTopics(RuntimeEnvironment.getApplication())) {
            ids.add(topic.getId());
        }
        return ids;
    }
}
