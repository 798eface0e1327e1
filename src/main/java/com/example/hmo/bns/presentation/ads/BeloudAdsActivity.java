/*
 * Shows a promotion screen with back and download actions; download opens the partner link and
 * then leaves the screen the same way back does. On creation it tints textbeloud and the btbeloud
 * image with coloractivetab and makes textbeloud bold.
 */
package com.example.hmo.bns.presentation.ads;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.hmo.bns.R;
import com.example.hmo.bns.tools.BottomBarAppCompatActivity;
import com.example.hmo.bns.tools.Tools;

public class BeloudAdsActivity extends BottomBarAppCompatActivity {

    private View
            vDownload,
            vBack;
    private ImageButton
            btnbeloud;
    private TextView
            textbeloud;

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Opens the link first, then closes this screen as the back action does.
     */
    private void onDownloadClick(View view) {
        Tools.openLink(this, "https://www.partner-app.example/bn", 1);
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beloud_ads);

        vDownload = findViewById(R.id.vDownload);
        vBack = findViewById(R.id.vBack);
        textbeloud = findViewById(R.id.textbeloud);
        btnbeloud = findViewById(R.id.btbeloud);

        // Each styling step has its own try, so a failure skips only that step and leaves the
        // others and the listener setup below to run.
        try {
            textbeloud.setTextColor(getResources().getColor(R.color.coloractivetab));
        } catch (Exception exc) {

        }

        try {
            // SRC_IN replaces the icon's colors with the tint while keeping its shape through its
            // alpha.
            btnbeloud.setColorFilter(ContextCompat.getColor(BeloudAdsActivity.this, R.color.coloractivetab), PorterDuff.Mode.SRC_IN);
        } catch (Exception exc){

        }

        try {
            textbeloud.setTypeface(textbeloud.getTypeface(), Typeface.BOLD);
        } catch (Exception e){

        }

        vBack.setOnClickListener(v -> onBackClick(v));
        vDownload.setOnClickListener(v -> onDownloadClick(v));
    }
}
