/*
 * An empty AppCompatActivity subclass that adds nothing to its parent.
 */
package com.example.hmo.bns.tools;

import androidx.appcompat.app.AppCompatActivity;

public class BottomBarAppCompatActivity extends AppCompatActivity {
}
