/*
 * Checks that InterestsActivity shows three rows and two skip buttons, using a fresh activity for
 * each click because a click starts a screen and may finish the current one. For row i, the
 * parallel arrays give the expected title, the user_type value saved in the "settings"
 * preferences, and the screen started. Both skip buttons must open the dashboard and finish.
 */
package com.example.hmo.bns.presentation.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterestsActivityTest {

    /** Job 1: each interest row saves its user type and opens its screen; breaking news ends here. */
    @Test
    public void eachInterestSavesItsTypeAndOpensItsScreen() {
        // The three arrays are indexed by row position, so the order of each must match the
        // adapter's order.
        String[] types = {"foryoupref_1_local", "foryoupref_1_breaking", "foryoupref_1_topics"};
        Class<?>[] screens = {CitiesInterestActivity.class, DashboardActivity.class, TopicsInterestActivity.class};
        String[] titles = {"Local news", "Breaking news", "Topics"};
        for (int i = 0; i < 3; i++) {
            // A new activity for each row keeps getNextStartedActivity tied to that row's click
            // alone.
            InterestsActivity activity = Robolectric.buildActivity(InterestsActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rvInterests);
            assertEquals(3, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.vItemText)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.vItemIcon)).getDrawable());

            row.performClick();

            // The null default makes a row that writes no user_type fail this comparison.
            assertEquals(types[i], activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user_type", null));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Only row 1, breaking news, finishes the activity; the other two rows leave it open.
            assertEquals(i == 1, activity.isFinishing());
        }
    }

    @Test
    public void skipOpensTheDashboard() {
        for (int id : new int[]{R.id.vSkip, R.id.vSkipAll}) {
            InterestsActivity activity = Robolectric.buildActivity(InterestsActivity.class).setup().get();
            activity.findViewById(id).performClick();
            assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
