/*
 * Shows a full-screen dialog without a title that offers close, like, dislike and a link to an
 * explanation page. Like sends opinion 1 and dislike sends opinion 2 through DAOG2.sendOpinion;
 * any failure is ignored, and both then dismiss the dialog. getInstance keeps one shared fragment
 * in a static field that onDestroy clears, so a new fragment is created only after the previous
 * one is destroyed.
 */
package com.example.hmo.bns.pops;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.tools.Tools;

public class NustFragment extends DialogFragment {
    public static final String
            TAG = "NustFragment";

    private ImageView
            ic_close;
    private View
            dislike,
            like;
    private TextView
            textViewArticleLink;

    /**
     * Shared instance, cleared in onDestroy so the next getInstance builds a fresh fragment.
     */
    private static DialogFragment
            dialogFragment = null;

    /**
     * One shared instance lives in a static field, cleared when that fragment is destroyed, so
     * every call returns the same fragment until then.
     */
    public static DialogFragment getInstance(){
        if (dialogFragment == null){
            dialogFragment = new NustFragment();
        }
        return dialogFragment;
    }

    /**
     * dismissAllowingStateLoss lets the dismiss go through even after the activity has saved its
     * state, where a plain dismiss would throw.
     */
    private void onCloseClick(View view){
        dismissAllowingStateLoss();
    }

    private void onDislikeClick(View view){
        // Any exception from sending is swallowed so the dialog still closes.
        try {
            DAOG2.sendOpinion( 2, getActivity());
        }catch (Exception e){}
        dismissAllowingStateLoss();
    }

    private void onLikeClick(View view){
        try {
            DAOG2.sendOpinion( 1, getActivity());
        }catch (Exception e){}
        dismissAllowingStateLoss();
    }

    /**
     * Opens the page with the device's default locale and edition as the country and langue query
     * values.
     */
    private void onLinkClick(View view){
        Tools.openLink(getActivity(), "https://policy.newsapp.example/privacy/why_nust.php?country=" + Tools.defaultLocal(getActivity()) + "&langue=" + Tools.defaultEdition(getActivity()),0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog builder = new Dialog(getActivity());

        //Pushing up animation
        WindowManager.LayoutParams new_params = new WindowManager.LayoutParams();
        // Copies the current window attributes before changing only the animation style, so every
        // other attribute is kept.
        new_params.copyFrom(builder.getWindow().getAttributes());
        new_params.windowAnimations = R.style.DialogAnimation;
        builder.getWindow().setAttributes(new_params);

        // requestFeature must run before setContentView; after content is added, the window throws
        // instead.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        builder.setContentView(R.layout.fragment_nust);
        // MATCH_PARENT in both directions, set after the content view, makes the dialog fill the
        // screen.
        builder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        builder.getWindow().setGravity(Gravity.CENTER);
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        builder.setCancelable(false);


        ic_close = builder.findViewById(R.id.ic_close);
        dislike = builder.findViewById(R.id.dislike);
        like = builder.findViewById(R.id.like);
        textViewArticleLink = builder.findViewById(R.id.textViewArticleLink);

        ic_close.setOnClickListener(v -> onCloseClick(v));
        dislike.setOnClickListener(v -> onDislikeClick(v));
        like.setOnClickListener(v -> onLikeClick(v));
        textViewArticleLink.setOnClickListener(v -> onLinkClick(v));
        // The dialog is shown only while the host activity is not finishing, but it is returned
        // either way.
        if(! getActivity().isFinishing())
            builder.show();
        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the static reference so it no longer holds the destroyed fragment.
        dialogFragment = null;
    }
}
