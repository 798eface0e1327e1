/*
 * Declares an activity base class that adds nothing to AppCompatActivity.
 */
package com.example.hmo.bns;

import androidx.appcompat.app.AppCompatActivity;

public class MyAppCompatActivity extends AppCompatActivity {
}
