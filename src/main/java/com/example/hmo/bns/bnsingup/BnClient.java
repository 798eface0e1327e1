/*
 * Wraps the follow screens' server calls. Each public method hands name and value pairs to post,
 * which builds a JSON object, sends it and parses the reply. The private cities and topics helpers
 * then read the reply's "cities" or "topics" array into models. cityRows and searchTopics wrap
 * each model in a FollowData row of type CITY or TOPIC for list display. Failures only print a
 * stack trace: getUserFollowedTopics turns the topics helper's null into an empty list, while
 * searchTopics passes the null on so its caller can tell a failed call from no match.
 */
package com.example.hmo.bns.bnsingup;

import android.content.Context;

import com.example.hmo.bns.data.remote.BeloudClient;
import com.example.hmo.bns.data.remote.OkHttpBeloudManager;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server calls of the follow screens. Each posts its JSON through OkHttpBeloudManager, with
 * the stored reader's key; the city calls answer an empty list when the call fails.
 */
public class BnClient {
    /**
     * Paths relative to the server; BeloudClient.url turns each into the full request address.
     */
    private static final String
            ENDPOINT_FOLLOWED_CITIES = "data/bn/v01/followed_cities.php",
            ENDPOINT_FOLLOWED_TOPICS = "data/bn/v01/followed_topics.php",
            ENDPOINT_CITIES_NEAR = "data/bn/v01/cities_near.php",
            ENDPOINT_TOP_CITIES = "data/bn/v01/top_cities.php",
            ENDPOINT_SEARCH_CITIES = "data/bn/v01/search_cities.php",
            ENDPOINT_SEARCH_TOPICS = "data/bn/v01/search_topics.php",
            ENDPOINT_FOLLOW = "data/bn/v01/follow.php";

    /**
     * Posts the given name and value pairs and returns the server's answer.
     */
    private static JSONObject post(Context context, String endpoint, Object... pairs) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // pairs must alternate a String name and a value and have an even length; for example
        // ("latitude", 1.0, "longitude", 2.0) gives {"latitude":1.0,"longitude":2.0}.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        // A reply that is not a JSON object throws JSONException, which every caller treats like a
        // network failure.
        return new JSONObject(OkHttpBeloudManager.loadServerData(context, BeloudClient.url(endpoint), json, false, BeloudClient.TIMEOUT));
    }

    private static List<City> cities(Context context, String endpoint, Object... pairs) {
        List<City> cities = new ArrayList<>();
        try {
            // A reply without a "cities" array throws JSONException and counts as a failed call.
            JSONArray array = post(context, endpoint, pairs).getJSONArray("cities");
            for (int i = 0; i < array.length(); i++) {
                JSONObject city = array.getJSONObject(i);
                // Each entry needs id, name and state; one entry missing any of them fails the
                // whole call.
                cities.add(new City(city.getInt("id"), city.getString("name"), city.getString("state")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Drops the entries added before the failure, so the caller never gets a partial list:
            // a failure on the third entry gives an empty list, not two cities.
            cities.clear();
        }
        return cities;
    }

    /**
     * Inherits the cities helper's empty-on-failure result, so a failed call gives zero rows.
     */
    private static List<FollowData> cityRows(Context context, String endpoint, Object... pairs) {
        List<FollowData> rows = new ArrayList<>();
        for (City city : cities(context, endpoint, pairs)) {
            rows.add(new FollowData(city, FollowType.CITY));
        }
        return rows;
    }

    /**
     * The topics of the answer, or null when the call fails.
     */
    private static List<Topic> topics(Context context, String endpoint, Object... pairs) {
        try {
            JSONArray array = post(context, endpoint, pairs).getJSONArray("topics");
            // Built inside the try, so a failure part way through returns null rather than a
            // partial list.
            List<Topic> topics = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject topic = array.getJSONObject(i);
                topics.add(new Topic(topic.getInt("id"), topic.getString("title")));
            }
            return topics;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Null instead of an empty list lets searchTopics report a failure that differs from
            // no match.
            return null;
        }
    }

    public static List<City> getUserFollowedCities(Context context) {
        // Sends an empty JSON object; the reader is identified only by what loadServerData adds.
        return cities(context, ENDPOINT_FOLLOWED_CITIES);
    }

    public static List<Topic> getUserFollowedTopics(Context context) {
        List<Topic> topics = topics(context, ENDPOINT_FOLLOWED_TOPICS);
        // Turns a failure into an empty list, so this caller cannot tell a failure from no
        // followed topics.
        return topics == null ? new ArrayList<>() : topics;
    }

    public static List<FollowData> getCitiesForUser(Context context, double latitude, double longitude) {
        // The coordinates are sent as JSON numbers.
        return cityRows(context, ENDPOINT_CITIES_NEAR, "latitude", latitude, "longitude", longitude);
    }

    public static List<FollowData> getCountryTopCities(Context context) {
        // The country is the device locale's country code, for example "US".
        return cityRows(context, ENDPOINT_TOP_CITIES, "country", Tools.defaultLocal(context));
    }

    /**
     * One page of the cities matching the keyword, leaving out the comma-separated listed ids.
     */
    public static List<FollowData> searchCities(Context context, String keyword, String listedIds) {
        // listedIds is sent unchanged as one string, for example "3,8".
        return cityRows(context, ENDPOINT_SEARCH_CITIES, "keyword", keyword, "ids", listedIds);
    }

    /**
     * The topics matching the keyword, all for an empty one; null when the call fails.
     */
    public static List<FollowData> searchTopics(Context context, String keyword) {
        List<Topic> topics = topics(context, ENDPOINT_SEARCH_TOPICS, "keyword", keyword);
        // Passed on unchanged, unlike getUserFollowedTopics, so the caller must check for null.
        if (topics == null) {
            return null;
        }
        List<FollowData> rows = new ArrayList<>();
        for (Topic topic : topics) {
            rows.add(new FollowData(topic, FollowType.TOPIC));
        }
        return rows;
    }

    /**
     * Replaces the reader's followed topics and cities on the server.
     */
    public static void follow(Context context, List<Topic> topics, List<City> cities) {
        // Ids keep list order; an empty list still sends [] under its key.
        JSONArray topicIds = new JSONArray(), cityIds = new JSONArray();
        for (Topic topic : topics) {
            topicIds.put(topic.getId());
        }
        for (City city : cities) {
            cityIds.put(city.getId());
        }
        try {
            // The reply is ignored, and a failure is only printed, so the caller gets no signal
            // either way.
            post(context, ENDPOINT_FOLLOW, "topics", topicIds, "cities", cityIds);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
