package com.example.hmo.bns.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Utils {

    /**
     * Inflates a row layout for the parent without attaching it.
     */
    public static View getView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
