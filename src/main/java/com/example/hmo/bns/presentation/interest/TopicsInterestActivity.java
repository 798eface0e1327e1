/*
 * Lets the user choose topics to follow and saves the choice to the local database and the server
 * before opening the dashboard. Loading runs as a chain: the user's followed topics are fetched
 * and stored locally, and only then is the topic list fetched, so the adapter can mark followed
 * topics as selected while binding. The selection decides which button pair is visible, Skip while
 * nothing is chosen and Next once something is, though all four buttons run the same save.
 * onCreate must find views and build the adapter before load starts, since the tasks' callbacks
 * use both.
 */
package com.example.hmo.bns.presentation.interest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.bnsingup.BnClient;
import com.example.hmo.bns.bnsingup.FollowData;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

public class TopicsInterestActivity extends AppCompatActivity {
    public static final String TAG = "###" + TopicsInterestActivity.class.getSimpleName();

    private RecyclerView rv;
    private ProgressBar progressBar;
    private View vBack, vSkip, vSkipAll, vNext, vNextAll;
    private FollowTopicsAdapter adapter;
    private Dialog dialog;

    private void findViews() {
        rv = findViewById(R.id.rvTopics);
        progressBar = findViewById(R.id.progressBar);
        vBack = findViewById(R.id.vBack);
        vSkip = findViewById(R.id.vSkip);
        vSkipAll = findViewById(R.id.vSkipAll);
        vNext = findViewById(R.id.vNext);
        vNextAll = findViewById(R.id.vNextAll);
    }

    /**
     * Gives the inner tasks this activity as an Activity for the BnClient calls.
     */
    private Activity getActivity() {
        return this;
    }

    private void listener() {
        vBack.setOnClickListener(v -> onBackClicked(v));
        vSkipAll.setOnClickListener(v -> onSkipAllSaveClicked(v));
        vSkip.setOnClickListener(v -> onSkipSaveClicked(v));
        vNext.setOnClickListener(v -> onNextSaveClicked(v));
        vNextAll.setOnClickListener(v -> onNextAllSaveClicked(v));
    }

    private void load() {
        // Runs on the thread-pool executor rather than the default serial one, so it does not wait
        // behind other queued tasks.
        new TaskGetUserFollowedTopics().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Skip and Next buttons differ only in when they are visible; each one saves the current
     * selection and goes home.
     */
    private void onSkipAllSaveClicked(View view) {
        new TaskSaveFollowedTopics().execute();
    }

    private void onSkipSaveClicked(View view) {
        new TaskSaveFollowedTopics().execute();
    }

    private void setup() {
        // Clicks in the adapter call back into onSelectionChanged; this activity also serves as
        // the adapter's context.
        adapter = new FollowTopicsAdapter(data -> onSelectionChanged(data), this);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        // A row-direction flexbox aligned to the start edge lays topic chips side by side,
        // wrapping them onto further lines as needed.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rv.setLayoutManager(flexboxLayoutManager);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FlexboxLayoutManager layoutManager = (FlexboxLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                        int itemCount = adapter.getItemCount();
                    }
                }
            }
        });
    }

    /**
     * Picks the buttons from the database rather than the adapter: if any loaded topic is marked
     * followed, Next is shown, otherwise Skip, so a user with nothing followed sees Skip.
     */
    private void showHide(List<FollowData> data) {
        boolean isLeastOnceSelected = false;
        for (FollowData d : data) {
            Topic topic = d.getTopic();
            if (DBS.isTopicFollowedOrUnfollowed(topic.getId(), true)) {
                isLeastOnceSelected = true;
                break;
            }
        }

        if (isLeastOnceSelected) {
            ViewUtils.hideView(vSkip, vSkipAll);
            ViewUtils.showView(vNext, vNextAll);
        } else {
            ViewUtils.hideView(vNext, vNextAll);
            ViewUtils.showView(vSkip, vSkipAll);
        }
    }

    private void toHome() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    private void onNextSaveClicked(View view) {
        new TaskSaveFollowedTopics().execute();
    }

    private void onNextAllSaveClicked(View view) {
        new TaskSaveFollowedTopics().execute();
    }

    private void onSelectionChanged(FollowData data) {
        // The clicked item is not used; the choice depends only on whether any topic is selected
        // now.
        if (adapter.getSelectedTopics().isEmpty()) {
            //didnt select yet
            ViewUtils.hideView(vNext, vNextAll);
            ViewUtils.showView(vSkipAll, vSkip);
        } else {
            ViewUtils.hideView(vSkipAll, vSkip);
            ViewUtils.showView(vNext, vNextAll);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_interest);

        findViews();
        listener();
        setup();
        load();
    }

    private class TaskSaveFollowedTopics extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The delete runs before the inserts, so the local store is rebuilt from the current
            // selection.
            DBS.deleteFollowedTopics();

            for (Topic topic : adapter.getSelectedTopics()) {
                DBS.insertTopic(topic, true);
            }

            // Passes the adapter's city selection along with the topics, still on the background
            // thread.
            BnClient.follow(getActivity(), adapter.getSelectedTopics(), adapter.getSelectedCities());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Opens the dashboard only after the background save has finished.
            toHome();
        }
    }


    private class TaskGetUserFollowedTopics extends AsyncTask<Void, Void, List<Topic>> {
        @Override
        protected List<Topic> doInBackground(Void... voids) {
            return BnClient.getUserFollowedTopics(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBar);
            ViewUtils.hideView(rv);

        }

        @Override
        protected void onPostExecute(List<Topic> list) {
            super.onPostExecute(list);
            // Stores each fetched topic as followed before the search starts, so bind and showHide
            // find them in the database.
            for (Topic c : list) {
                DBS.insertTopic(c, true);
            }
            // The topic search starts only here, after the followed topics are stored, which keeps
            // the two fetches in order.
            new TaskGetTopicsSearch("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    private class TaskGetTopicsSearch extends AsyncTask<Void, Void, List<FollowData>> {
        private final String keyword;

        public TaskGetTopicsSearch(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected List<FollowData> doInBackground(Void... voids) {
            return BnClient.searchTopics(getActivity(), keyword);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBar);
            ViewUtils.hideView(rv);

        }

        @Override
        protected void onPostExecute(List<FollowData> data) {
            super.onPostExecute(data);
            ViewUtils.hideView(progressBar);
            // On a null result the spinner is hidden but the list stays hidden and the adapter
            // keeps its old rows.
            if (data != null) {
                ViewUtils.showView(rv);
                adapter.load(data);
                showHide(data);
            }
        }
    }
}
