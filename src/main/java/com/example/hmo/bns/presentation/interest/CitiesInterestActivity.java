/*
 * Lets the reader choose cities to follow, then saves the choice and opens the dashboard. On
 * creation it fetches the cities the user already follows into the local store. It then fills a
 * flexbox list in one of two ways: from the device position, after permission and
 * location-settings checks, or from the country's top cities when location is refused or
 * unavailable. Typing a keyword replaces the list with search results, and scrolling to the end
 * appends the next page. Each fetch is an AsyncTask whose onPostExecute updates the adapter on the
 * main thread. The fields searchTask, keyword and currentCities are shared by the search,
 * load-more and scroll code.
 */
package com.example.hmo.bns.presentation.interest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.BnClient;
import com.example.hmo.bns.bnsingup.FollowData;
import com.example.hmo.bns.bnsingup.FollowType;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.util.PermissionsUtil;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

public class CitiesInterestActivity extends AppCompatActivity {

    public final static String TAG = "###Topics";

    /**
     * Holds the latest search or load-more task, so a new keyword can cancel it and the scroll
     * listener can tell whether one is still running.
     */
    private AsyncTask searchTask;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private View vBack;
    private FollowTopicsAdapter adapter;
    private View vSkip, vSkipAll, vNext, vNextAll;
    private Dialog dialog;
    private TextInputLayout textInputLayoutSearch;
    /**
     * Comma-separated ids of the cities already shown for the current keyword, sent with every
     * search request. TaskGetCitiesSearch swaps in a fresh builder when it is constructed, and
     * both search tasks append the ids from each page they receive.
     */
    private StringBuilder currentCities = new StringBuilder();
    /**
     * Trimmed search text. When it is empty, TaskGetUserFollowedCities takes the location or
     * top-cities path instead of searching.
     */
    private String keyword = "";
    /**
     * Set when the location permission is refused. From then on the permission is not requested
     * again and the initial list comes from the country's top cities.
     */
    private boolean permissionDenied = false;
    private boolean isSearchCanceled = false;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Stays null until locationCallback stores the first position it receives.
     */
    private Location location;
    /**
     * These request codes route answers to onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    private static final int REQUEST_CODE_CHECK_SETTINGS = 2;
    /**
     * Registered only by requestNewLocationData. The first result is stored and looked up by
     * coordinates; any later call finds location already set and lists the country's top cities
     * instead.
     */
    private final LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            if (location == null) {
                location = locationResult.getLastLocation();
                new TaskGetCitiesByGPS(location.getLatitude(), location.getLongitude()).execute();
            } else {
                new TaskGetCountryTopCities().execute();
            }

        }
    };

    /**
     * Each text change cancels the running search or load-more task and starts a first-page
     * search. A cancelled AsyncTask skips onPostExecute, so results for the old keyword no longer
     * reach the adapter. Constructing the new task also resets currentCities, so paging starts
     * over.
     */
    private void updateSearch(CharSequence s, int start, int before, int count) {
        keyword = s.toString().trim();
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new TaskGetCitiesSearch(keyword).execute();
    }

    /**
     * All four buttons start the same save. Which pair is on screen depends only on whether any
     * city is selected.
     */
    private void onSkipAllClicked(View v) {
        new TaskSaveFollowedCities().execute();
    }

    private void onSkipClicked(View v) {
        new TaskSaveFollowedCities().execute();
    }

    private void onNextClicked(View v) {
        new TaskSaveFollowedCities().execute();
    }

    private void onNextAllClicked(View v) {
        new TaskSaveFollowedCities().execute();
    }

    /**
     * The adapter calls this on every selection change. The data argument is ignored; only whether
     * getSelectedCities is empty decides whether the skip pair or the next pair is shown.
     */
    private void onSelectionChanged(FollowData data) {
        if (adapter.getSelectedCities().isEmpty()) {
            ViewUtils.hideView(vNext, vNextAll);
            ViewUtils.showView(vSkipAll, vSkip);
        } else {
            ViewUtils.hideView(vSkipAll, vSkip);
            ViewUtils.showView(vNext, vNextAll);
        }
    }

    /**
     * Either fine or coarse permission is enough to continue to the settings check. Otherwise fine
     * location is requested, unless it was refused before, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void enableDeviceLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            enableLocationService();
        } else {
            if (!permissionDenied)
                PermissionsUtil.requestPermission(this, getSupportFragmentManager(), REQUEST_CODE_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, false);
        }
    }

    private void enableLocationService() {
        // Asks the settings client whether the device settings allow a high-accuracy request with
        // a 10 s interval and 1 s fastest interval. The answer goes to
        // handleLocationSettingsResult.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());
        task.addOnCompleteListener(task1 -> handleLocationSettingsResult(task1));
    }

    private void findViews() {
        rv = findViewById(R.id.rvTopics);
        progressBar = findViewById(R.id.progressBar);
        vSkip = findViewById(R.id.vSkip);
        vSkipAll = findViewById(R.id.vSkipAll);
        vNext = findViewById(R.id.vNext);
        vNextAll = findViewById(R.id.vNextAll);
        vBack = findViewById(R.id.vBack);
        textInputLayoutSearch = findViewById(R.id.edtLayoutSearch);
    }

    /**
     * Gives the inner AsyncTask classes the activity as their Context.
     */
    private Activity getActivity() {
        return CitiesInterestActivity.this;
    }

    private void getDeviceLocation() {
        try {
            // The listener is scoped to this activity, so it is removed when the activity stops.
            // If the permission is missing, the SecurityException only hides the spinner, and the
            // list stays hidden with nothing loaded.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, task1 -> handleLastLocation(task1));
        } catch (SecurityException e) {
            ViewUtils.hideView(progressBar);
            e.printStackTrace();
        }
    }

    private void init() {
        // Must run before any location call, because getDeviceLocation uses this client directly.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }

    private void listener() {
        vBack.setOnClickListener(v -> onBackClicked(v));
        textInputLayoutSearch.getEditText().addTextChangedListener(new CitiesInterestTextWatcher(
                this
        ));
        vSkipAll.setOnClickListener(view -> onSkipAllClicked(view));
        vSkip.setOnClickListener(view -> onSkipClicked(view));
        vNext.setOnClickListener(view -> onNextClicked(view));
        vNextAll.setOnClickListener(view -> onNextAllClicked(view));
    }

    /**
     * The list stays hidden behind the spinner until a task that fetches cities shows it again.
     */
    private void load() {
        ViewUtils.showView(progressBar);
        ViewUtils.hideView(rv);
        new TaskGetUserFollowedCities().execute();
    }

    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {
        // A single update (setNumUpdates(1)) is delivered to locationCallback on the calling
        // thread's looper. The client is recreated here before registering.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
    }

    private void setup() {
        // Selection changes come back through the lambda. Items flow left to right in rows,
        // starting at the left edge.
        adapter = new FollowTopicsAdapter(data -> onSelectionChanged(data), this);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rv.setLayoutManager(flexboxLayoutManager);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FlexboxLayoutManager flexboxLayoutManager = (FlexboxLayoutManager) recyclerView.getLayoutManager();
                    if (flexboxLayoutManager == null) return;
                    int lastVisibleItemPosition = flexboxLayoutManager.findLastVisibleItemPosition();
                    // Load the next page only once scrolling has settled with the last item
                    // visible and no search or page is still loading, using the keyword currently
                    // in the search field. Kept in searchTask, so a new keyword cancels it.
                    if (lastVisibleItemPosition != adapter.getItemCount() - 1) return;
                    if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) return;
                    searchTask = new TaskGetCitiesSearchLoadMore(keyword).execute();
                }
            }
        });
        // Applies once, for the adapter's starting selection, the same choice onSelectionChanged
        // makes later.
        if (adapter.getSelectedCities().isEmpty()) {
            ViewUtils.hideView(vNext, vNextAll);
            ViewUtils.showView(vSkipAll, vSkip);
        } else {
            ViewUtils.hideView(vSkipAll, vSkip);
            ViewUtils.showView(vNext, vNextAll);
        }
    }

    private void toHome() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing removes this screen, so going back from the dashboard does not return here.
        finish();
    }

    /**
     * On success the last known location is read. On RESOLUTION_REQUIRED the system settings
     * dialog is launched under REQUEST_CODE_CHECK_SETTINGS. Any other status, or a dialog that
     * can't be launched, lists the country's top cities.
     */
    private void handleLocationSettingsResult(Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
            getDeviceLocation();
        } catch (ApiException exception) {
            ViewUtils.hideView(progressBar);
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        PendingIntent resolution = exception.getStatus().getResolution();
                        Objects.requireNonNull(resolution);
                        startIntentSenderForResult(resolution.getIntentSender(), REQUEST_CODE_CHECK_SETTINGS, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                        new TaskGetCountryTopCities().execute();
                    }
                    break;
                default:
                    new TaskGetCountryTopCities().execute();
            }
        }
    }

    /**
     * A failed task lists the country's top cities. A null last location, as on a device with no
     * recent fix, starts a fresh one-shot request.
     */
    private void handleLastLocation(Task<Location> task) {
        if (task.isSuccessful()) {
            Location location = task.getResult();
            if (location == null) {
                requestNewLocationData();
            } else {
                // A known position goes straight to the coordinate lookup, with no fresh location
                // request.
                new TaskGetCitiesByGPS(location.getLatitude(), location.getLongitude()).execute();
            }
        } else {
            new TaskGetCountryTopCities().execute();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Entry point for the search field's watcher. Only s is used; the other arguments are passed
     * along unchanged.
     */
    public void onSearchTextChanged(CharSequence s, int start, int before, int count) {
        updateSearch(s, start, before, count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities);
        init();
        findViews();
        listener();
        setup();
        load();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant of either location permission continues to the settings check. A refusal is
        // remembered in permissionDenied, and top cities are listed instead.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION: {
                if (
                        PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)
                                ||
                                PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
                    enableLocationService();
                } else {
                    permissionDenied = true;
                    new TaskGetCountryTopCities().execute();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Once the reader has turned location on in the settings dialog, the position is read; if the
     * reader left it off, the country's top cities are listed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                getDeviceLocation();
            } else {
                new TaskGetCountryTopCities().execute();
            }
        }
    }

    /**
     * Downloads the cities the user already follows and stores each one locally, then chooses
     * where the first list comes from. The reader may have typed while this ran: a non-empty
     * keyword restarts the search for it, and an empty one goes to location or, after a refusal,
     * to top cities.
     */
    private class TaskGetUserFollowedCities extends AsyncTask<Void, Void, List<City>> {

        @Override
        protected List<City> doInBackground(Void... voids) {
            return BnClient.getUserFollowedCities(getActivity());
        }

        @Override
        protected void onPostExecute(List<City> cities) {
            super.onPostExecute(cities);
            for (City city : cities) {
                DBS.insertLocalCity(city, getActivity());
            }
            if (keyword.isEmpty()) {
                if (!permissionDenied) {
                    enableDeviceLocation();
                } else {
                    new TaskGetCountryTopCities().execute();
                }
            } else {
                searchTask.cancel(true);
                searchTask = new TaskGetCitiesSearch(keyword).execute();
            }
        }
    }

    /**
     * In the background, replaces the locally stored cities with the current selection and sends
     * the selected topics and cities through BnClient.follow. When that finishes it opens the
     * dashboard.
     */
    private class TaskSaveFollowedCities extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            DBS.clearCities(getActivity());
            for (City city : adapter.getSelectedCities()) {
                DBS.insertLocalCity(city, getActivity());
            }
            BnClient.follow(getActivity(), adapter.getSelectedTopics(), adapter.getSelectedCities());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            toHome();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Looks up cities for the given coordinates. An empty result falls back to the country's top
     * cities, so the list is not left blank.
     */
    private class TaskGetCitiesByGPS extends AsyncTask<Void, Void, List<FollowData>> {

        private final double latitude;
        private final double longitude;

        private TaskGetCitiesByGPS(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return BnClient.getCitiesForUser(getActivity(), latitude, longitude);
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(rv);
            if (!followData.isEmpty()) {
                adapter.removeAndAppend(followData);
            } else {
                new TaskGetCountryTopCities().execute();
            }
        }
    }

    private class TaskGetCountryTopCities extends AsyncTask<Void, Void, List<FollowData>> {

        public TaskGetCountryTopCities() {
        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return BnClient.getCountryTopCities(getActivity());
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(rv);
            // Passes the whole result to removeAndAppend, the same call the GPS and first-page
            // search tasks use; load-more uses append instead.
            adapter.removeAndAppend(followData);
        }
    }

    /**
     * Fetches the next page for the keyword, sending the ids already shown. Non-city entries are
     * dropped before appending. Example: currentCities "12,34" and a page [city 7, topic, city 9]
     * leave [7, 9] in the list and "12,34,7,9" in currentCities.
     */
    private class TaskGetCitiesSearchLoadMore extends AsyncTask<Void, Void, List<FollowData>> {

        private final String keyword;

        public TaskGetCitiesSearchLoadMore(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return BnClient.searchCities(getActivity(), keyword, currentCities.toString());
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < followData.size(); i++) {
                FollowData data = followData.get(i);
                if (data.getFollowType() == FollowType.CITY) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(data.getCity().getId());
                } else {
                    try {
                        // Removing at i and then decrementing makes the next pass check the entry
                        // that shifted into slot i. In [7, topic, topic, 9], both topics are
                        // removed.
                        followData.remove(i--);
                    } catch (Exception ex) {
                    }
                }
            }
            // The separator is added only when both earlier ids and new entries exist. This
            // prevents a leading comma on the first page and a stray one after an empty page.
            if (!currentCities.toString().isEmpty() && !followData.isEmpty()) {
                currentCities.append(",");
            }
            currentCities.append(sb);
            adapter.append(followData);
        }
    }

    /**
     * First page for a keyword. Unlike load-more, this keeps non-city entries in the list, but
     * only city ids go into currentCities.
     */
    private class TaskGetCitiesSearch extends AsyncTask<Void, Void, List<FollowData>> {

        private final String keyword;

        public TaskGetCitiesSearch(String keyword) {
            this.keyword = keyword;
            // This runs on the main thread when the task is created, before doInBackground reads
            // the builder, so the first request is sent with no ids.
            currentCities = new StringBuilder();

        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return BnClient.searchCities(getActivity(), keyword, currentCities.toString());
        }

        @Override
        protected void onPostExecute(List<FollowData> followData) {
            super.onPostExecute(followData);
            ViewUtils.hideView(progressBar);
            ViewUtils.showView(rv);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < followData.size(); i++) {
                FollowData data = followData.get(i);
                if (data.getFollowType() == FollowType.CITY) {
                    // A comma goes between city ids, whatever other entries lie between them.
                    // Ids [12, 34] give "12,34".
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(data.getCity().getId());
                }
            }
            if (!currentCities.toString().isEmpty() && !followData.isEmpty()) {
                currentCities.append(",");
            }
            currentCities.append(sb);
            // Replaces the shown entries with this page, whereas load-more only appends.
            adapter.removeAndAppend(followData);
        }
    }
}
