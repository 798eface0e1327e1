package com.example.hmo.bns.models;

import android.content.Context;

/**
 * The reader stored on the device; there is none until a sign-in stores one.
 */
public class User {
    private static final String
            PREFS = "user",
            KEY_PRIVATEKEY = "privatekey";

    private final String privatekey;

    private User(String privatekey) {
        this.privatekey = privatekey;
    }

    /**
     * The stored reader, or null when none is stored.
     */
    public static User getUser(Context context, Boolean local) {
        String privatekey = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PRIVATEKEY, null);
        return privatekey == null ? null : new User(privatekey);
    }

    public String getPrivatekey() {
        return privatekey;
    }
}
