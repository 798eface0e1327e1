/*
 * Lets the user pick one kind of interest from a list and routes them onward, recording the choice
 * as a user type first. onCreate inflates the layout, then finds views, attaches listeners and
 * builds the list in that order, since the later steps use the views found first.
 */
package com.example.hmo.bns.presentation.interest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.MyAppCompatActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.tools.Tools;

public class InterestsActivity extends MyAppCompatActivity {

    private RecyclerView rvInterests;
    private View vSkip, vSkipAll;
    private InterestsAdapter interestsAdapter;


    private void findViews() {
        rvInterests = findViewById(R.id.rvInterests);
        vSkip = findViewById(R.id.vSkip);
        vSkipAll = findViewById(R.id.vSkipAll);
    }

    /**
     * Both skip buttons lead to the same place, and neither records a user type.
     */
    private void onSkipClicked(View view) {
        toHome();
    }

    private void onSkipAllClicked(View view) {
        toHome();
    }

    private void listeners() {
        vSkip.setOnClickListener(v -> onSkipClicked(v));
        vSkipAll.setOnClickListener(v -> onSkipAllClicked(v));
    }

    private void onInterestSelected(Interest interest) {
        // Interest id 0 opens city picking and id 2 opens topic picking, leaving this screen on
        // the back stack; any other id counts as breaking news and goes straight home.
        if (interest.getId() == 0) {
            Tools.setUserType(this, "foryoupref_1_local");
            startActivity(new Intent(this, CitiesInterestActivity.class));
        } else if (interest.getId() == 2) {
            Tools.setUserType(this, "foryoupref_1_topics");

            startActivity(new Intent(this, TopicsInterestActivity.class));
        } else {
            Tools.setUserType(this, "foryoupref_1_breaking");

            toHome();
        }
    }

    private void setupList() {
        // The adapter reports the tapped Interest, which onInterestSelected turns into a user type
        // and a destination.
        interestsAdapter = new InterestsAdapter(InterestUtils.getInterests(this), interest -> onInterestSelected(interest));
        rvInterests.setLayoutManager(new LinearLayoutManager(this));
        rvInterests.setAdapter(interestsAdapter);
    }

    private void toHome() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing removes this screen so pressing back on the dashboard does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests);

        findViews();
        listeners();
        setupList();
    }
}
