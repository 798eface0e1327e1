/*
 * Sets the visibility of several views at once: hidden views are GONE and take no layout space.
 */
package com.example.hmo.bns.util;

import android.view.View;

public class ViewUtils {

    public static void hideView(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showView(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
