package com.example.hmo.bns.data.remote;

import android.content.Context;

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

    public static void trackUserRead(Context context, String articleId, String abTestKey, String ab2) {
    }
}
