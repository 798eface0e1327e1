/*
 * Shows the privacy policy page in a WebView inside a dialog anchored to the bottom of the screen,
 * with a close button. The page address carries the device's default locale and edition and is
 * rebuilt each time the dialog is created. getInstance hands out one shared framework
 * DialogFragment until onDestroy clears it.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.example.hmo.bns.R;
import com.example.hmo.bns.tools.Tools;

public class privacyPolicy extends DialogFragment {
    private static DialogFragment dialogFragment = null;
    private WebView
            webview;
    private Button
            close;

    /**
     * Returns one shared instance held in a static field, reset when that fragment is destroyed.
     */
    public static DialogFragment getInstance(){
        if (dialogFragment == null){
            dialogFragment = new privacyPolicy();
        }
        return dialogFragment;
    }

    /**
     * Address of the policy page, set in onCreateDialog. It is null until the first dialog has
     * been created.
     */
    public String link;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        link = "https://policy.newsapp.example/privacy/?country=" + Tools.defaultLocal(getActivity()) + "&langue=" + Tools.defaultEdition(getActivity());
        final Dialog builder = new Dialog(getActivity());
        WindowManager.LayoutParams new_params = new WindowManager.LayoutParams();
        new_params.copyFrom(builder.getWindow().getAttributes());
        new_params.windowAnimations = R.style.DialogAnimation;
        builder.getWindow().setAttributes(new_params);
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        builder.setContentView(R.layout.pop_privacy_policy);
        // Full width but only as tall as its content. Together with the transparent background and
        // bottom gravity below, this makes the dialog sit as a panel at the bottom of the screen.
        builder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        webview = builder.findViewById(R.id.webview);
        close = builder.findViewById(R.id.close);
        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(link);
        webview.setHorizontalScrollBarEnabled(false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the Dialog directly rather than going through the fragment.
                builder.dismiss();
            }
        });
        // The dialog is shown here only when the shared instance exists and is attached. A
        // privacyPolicy created with new instead of getInstance leaves the static field null, so
        // this early show is skipped.
        if(privacyPolicy.dialogFragment != null && privacyPolicy.dialogFragment.isAdded() )
            builder.show();
        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialogFragment = null;
    }
}
