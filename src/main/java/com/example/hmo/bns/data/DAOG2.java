/*
 * Sends one poll answer to the server: sendOpinion wraps the number in a JSON object and posts it
 * through OkHttpBeloudManager.
 */
package com.example.hmo.bns.data;

import android.app.Activity;

import com.example.hmo.bns.data.remote.BeloudClient;
import com.example.hmo.bns.data.remote.OkHttpBeloudManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class DAOG2 {
    private static final String
            ENDPOINT_OPINION = "data/social/v01/opinion.php";

    /**
     * Sends the reader's answer to the poll: 1 like, 2 dislike.
     */
    public static void sendOpinion(int opinion, Activity activity) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("opinion", opinion);
        // The reply text is discarded; unlike BnClient, failures reach the caller as IOException
        // or JSONException.
        OkHttpBeloudManager.loadServerData(activity, BeloudClient.url(ENDPOINT_OPINION), json, false, BeloudClient.TIMEOUT);
    }
}
