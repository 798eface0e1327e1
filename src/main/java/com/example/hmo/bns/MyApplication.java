package com.example.hmo.bns;

import android.app.Application;

import com.example.hmo.bns.data.DBS;

/**
 * Opens the local store at start, so that the DBS calls without a Context reach it too.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DBS.init(this);
    }
}
