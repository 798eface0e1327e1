package com.example.hmo.bns.data.remote;

import android.content.Context;

import org.json.JSONObject;

public class BeloudClient {

    private static final String
            SCHEME_HTTPS = "https",
            HOST = "read.newsapp.example",
            ATTRIBUTE_CONTENT = "content";

    private static final String
            TAG_HEAD = "head";
    
    /**
     * Path relative to HOST, with no leading slash, so a separator is needed when the two are
     * joined.
     */
    private static final String
            ENDPOINT_ABTEST = "data/social/v01/a_b_test_tracker.php";
    
    public final static String
            REQUEST_TAG_SEARCH = "Search";

    public static final int
            TIMEOUT = 30;

    /**
     * The server's address for an endpoint: this scheme and HOST, unless the setting bns.server
     * names another server.
     */
    public static String url(String endpoint) {
        return System.getProperty("bns.server", SCHEME_HTTPS + "://" + HOST) + "/" + endpoint;
    }

    /**
     * Sends one article read with its A/B test keys. A failure is printed and the read is lost.
     */
    public static void trackUserRead(Context context, String articleId, String abTestKey, String ab2) {
        try {
            JSONObject json = new JSONObject();
            json.put("article", articleId);
            json.put("ab", abTestKey);
            json.put("ab2", ab2);
            OkHttpBeloudManager.loadServerData(context, url(ENDPOINT_ABTEST), json, false, TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
