package com.example.hmo.bns;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen the onboarding ends on.
 */
public class DashboardActivity extends AppCompatActivity {
}
