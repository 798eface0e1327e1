/*
 * Robolectric tests for CitiesInterestActivity that follow each location path and check which city
 * names its RecyclerView shows: permission denied, permission granted with settings already on,
 * settings that need the resolution dialog, and settings that can't change. Each test builds the
 * activity and drains the main looper with idle(). It then reads the text of the laid-out rows
 * through names(). openAt creates the activity inside a static mock of LocationServices, so the
 * activity gets mocked settings and fused-location clients. The mock is closed when openAt
 * returns, so the activity must fetch those clients and read the location while it is being built
 * and idled.
 */
package com.example.hmo.bns.presentation.interest;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.StubServer;
import com.example.hmo.bns.bnsingup.BnClient;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CitiesInterestActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // InlineExecutorService runs each AsyncTask's background work on the calling thread, so
        // loads the activity starts finish within idle() and assertions see their results;
        // newKeywordDropsThePageStillLoading later swaps in a collecting executor to hold work
        // back.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        StubServer.signIn();
    }

    /** Job 3: denied location lists top cities; a keyword searches; the end loads more; Next saves. */
    @Test
    public void deniedLocationSearchLoadMoreAndNextSaves() {
        // London, saved locally with id 25 before launch, is expected at the head of the
        // denied-location list, ahead of New York and Los Angeles.
        DBS.insertLocalCity(new City(25, "London", "England"), RuntimeEnvironment.getApplication());
        CitiesInterestActivity activity = Robolectric.buildActivity(CitiesInterestActivity.class).setup().get();
        idle();
        // The permission callback is called directly with a denial, which takes the top-cities
        // path instead of reading the location.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        RecyclerView list = activity.findViewById(R.id.rvTopics);
        assertEquals(Arrays.asList("London", "New York", "Los Angeles"), names(list).subList(0, 3));
        assertEquals(11, list.getAdapter().getItemCount());

        ((TextInputLayout) activity.findViewById(R.id.edtLayoutSearch)).getEditText().setText("an");
        // London stays first although its name has no "an", so a locally followed city stays ahead
        // of the search results.
        idle();
        assertEquals(Arrays.asList("London", "Los Angeles", "Casablanca"), names(list).subList(0, 3));
        assertEquals(11, list.getAdapter().getItemCount());
        // Positions run 0 to 10 for 11 rows, so this scrolls to the last one; smooth scrolling
        // needs looper time, hence idleFor rather than idle, and reaching the end loads one more
        // row (11 to 12).
        list.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(12, list.getAdapter().getItemCount());
        // Position 11 can be looked up because the scroll has laid out the newly loaded row.
        assertEquals("Santa Ana", ((TextView) list.getLayoutManager().findViewByPosition(11).findViewById(R.id.textViewTopic)).getText().toString());

        // London started followed, so tapping it deselects it and leaves nothing selected, which
        // shows Skip; tapping row 1 (Los Angeles) then selects one city and shows Next.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vSkip).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vNext).getVisibility());
        activity.findViewById(R.id.vNext).performClick();
        idle();

        // Only id 2 is saved, so the deselected London (id 25) was dropped and Los Angeles carries
        // id 2; the local store and BnClient must agree on this.
        List<City> saved = DBS.getAllFollowedLocal(0, activity);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getId());
        assertEquals(2, BnClient.getUserFollowedCities(activity).get(0).getId());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A keyword typed while a page is loading drops that page, so its ids don't narrow the new search. */
    @Test
    public void newKeywordDropsThePageStillLoading() {
        CitiesInterestActivity activity = Robolectric.buildActivity(CitiesInterestActivity.class).setup().get();
        idle();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        EditText search = ((TextInputLayout) activity.findViewById(R.id.edtLayoutSearch)).getEditText();
        search.setText("an");
        idle();
        List<Runnable> loading = new ArrayList<>();
        // From here each AsyncTask waits in this list until the test runs it, so the order of
        // load, new keyword and delivery is set by hand.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        RecyclerView list = activity.findViewById(R.id.rvTopics);
        list.smoothScrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The page load queued by the scroll runs here, but its result reaches the activity only
        // at the next idle, which comes after "ana" is typed.
        loading.remove(0).run();
        search.setText("ana");
        idle();
        // This runs the search for "ana"; the stale page has already been delivered and ignored.
        loading.remove(0).run();
        idle();
        assertEquals(Arrays.asList("Santa Ana"), names(list));
    }

    /** Locally followed cities come first, once each, ahead of the cities near the reader. */
    @Test
    public void grantedLocationListsFollowedThenNearbyCities() {
        // San Jose (id 10) is also one of the nearby cities, yet the expected list holds it once,
        // at the front with Boston, before San Francisco and Oakland.
        DBS.insertLocalCity(new City(10, "San Jose", "California"), RuntimeEnvironment.getApplication());
        DBS.insertLocalCity(new City(17, "Boston", "Massachusetts"), RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("San Jose", "Boston", "San Francisco", "Oakland"), names(openAt(37.77, -122.42, settingsOn)));
    }

    /** Nothing near the reader falls back to the country's top cities. */
    @Test
    public void emptyNearbyAnswerFallsBackToTopCities() {
        List<String> names = names(openAt(0, 0, settingsOn));
        // Ten laid-out rows headed by New York, the same head as the denied-location list.
        assertEquals(10, names.size());
        assertEquals("New York", names.get(0));
    }

    /** Location settings that must change are asked for; once turned on, the nearby cities come. */
    @Test
    public void settingsTurnedOnInTheDialogListNearbyCities() {
        // The resolvable status needs a PendingIntent to carry; any intent serves, as the dialog
        // is never shown.
        PendingIntent dialog = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        CitiesInterestActivity activity = openAt(37.77, -122.42, Tasks.forException(new ResolvableApiException(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, dialog))));
        // With a resolution required, no rows appear until the dialog's answer arrives.
        assertEquals(0, names(activity).size());
        // Delivers the dialog's answer as request code 2 with RESULT_OK; the idle that follows
        // lets the nearby lookup run.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        idle();
        // With nothing followed locally, only the three nearby cities show.
        assertEquals(Arrays.asList("San Francisco", "Oakland", "San Jose"), names(activity));
    }

    /** Location left off in the settings dialog, or settings that can't change, list the top cities. */
    @Test
    public void settingsLeftOffOrUnavailableListTopCities() {
        PendingIntent dialog = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        CitiesInterestActivity activity = openAt(37.77, -122.42, Tasks.forException(new ResolvableApiException(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, dialog))));
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("New York", names(activity).get(0));
        // A plain ApiException with SETTINGS_CHANGE_UNAVAILABLE offers no dialog, so a fresh
        // activity falls straight back to the top cities.
        activity = openAt(37.77, -122.42, Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE))));
        assertEquals("New York", names(activity).get(0));
    }

    /**
     * An already completed task with a mocked response, meaning location settings are satisfied;
     * JUnit creates a new instance for each test, so each test gets its own.
     */
    private final Task<LocationSettingsResponse> settingsOn = Tasks.forResult(mock(LocationSettingsResponse.class));

    /** Opens the screen with location granted, the device at the given place. */
    private CitiesInterestActivity openAt(double latitude, double longitude, Task<LocationSettingsResponse> settingsAnswer) {
        // Granting the permission up front means no permission request is needed before the
        // location is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        SettingsClient settings = mock(SettingsClient.class);
        when(settings.checkLocationSettings(any())).thenReturn(settingsAnswer);
        FusedLocationProviderClient fused = mock(FusedLocationProviderClient.class);
        when(fused.getLastLocation()).thenReturn(Tasks.forResult(location));
        // The static mock applies only inside this block; returning from inside it closes the mock
        // after the activity is built and idled.
        try (MockedStatic<LocationServices> services = mockStatic(LocationServices.class)) {
            services.when(() -> LocationServices.getSettingsClient(any(Activity.class))).thenReturn(settings);
            services.when(() -> LocationServices.getFusedLocationProviderClient(any(Activity.class))).thenReturn(fused);
            CitiesInterestActivity activity = Robolectric.buildActivity(CitiesInterestActivity.class).setup().get();
            idle();
            return activity;
        }
    }

    private static List<String> names(Activity activity) {
        return names((RecyclerView) activity.findViewById(R.id.rvTopics));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only laid-out children, so rows that are off screen or not yet laid
        // out are absent, and the order is layout order.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewTopic)).getText().toString());
        }
        return names;
    }

    private static void idle() {
        // Runs every task that is due now without moving the clock forward, so delayed work such
        // as smooth scrolling needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
