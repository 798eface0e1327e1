package com.example.hmo.bns.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Tools {
    private static final String
            PREFS = "settings",
            KEY_USER_TYPE = "user_type";

    public static void openLink(Context context, String url, int type) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The reader's country. Read from the device's locale, so it answers with a null context too.
     */
    public static String defaultLocal(Context context) {
        return Locale.getDefault().getCountry();
    }

    /**
     * The reader's edition, the language of the device's locale; answers with a null context too.
     */
    public static String defaultEdition(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static void setUserType(Context context, String userType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_USER_TYPE, userType).apply();
    }
}
