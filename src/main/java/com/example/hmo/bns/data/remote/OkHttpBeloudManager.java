/*
 * Performs blocking HTTP calls to the app's server and returns the response bodies as strings.
 * Each call builds a short-lived client from the shared okClient, using the caller's timeout in
 * seconds for connect, write and read. Every method except get() first relaxes the calling
 * thread's StrictMode policy and adds a BasicAuthInterceptor built from the class credentials. The
 * loadServerData overloads wrap a JSON object into a multipart POST and hand it to
 * loadUrlWithPost, which falls back to a GET through loadUrl when it is given no body. Requests
 * sent with a tag can be stopped through cancel.
 */
package com.example.hmo.bns.data.remote;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.example.hmo.bns.models.User;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpBeloudManager {
    /**
     * Credentials passed to BasicAuthInterceptor on every request except those made by get().
     */
    private static final String
            username = "USERNAME_PLACEHOLDER",
            password = "PASSWORD_PLACEHOLDER";

    public static final String
            serverKey = "1",
            TAG = "OkHttpBeloudManager";
    /**
     * Base client for every request. Clients derived through newBuilder() share its connection
     * pool and dispatcher, which is why cancel() can find calls made through them.
     */
    public static final OkHttpClient
            okClient = new OkHttpClient();
    /**
     * Sends a POST and returns the body text. It returns "" when the response has no body or when
     * anything fails while executing or reading, so callers cannot tell an empty reply from an
     * error. Only the GET fallback for a null body can throw.
     */
    public static String loadUrlWithPost(String url, RequestBody body, int timeout) throws IOException{
        if(body == null){
            return loadUrl(url, timeout);
        }

        // permitAll lifts StrictMode checks on this thread so the blocking call below is not
        // flagged, even on the main thread. The relaxed policy stays on the thread after this
        // method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Create OkHttp Client
        OkHttpClient client = okClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new BasicAuthInterceptor(username, password))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = null;

        try {
            // Runs the call synchronously, blocking until a response arrives or a timeout is hit,
            // while recording it for Firebase Performance Monitoring.
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            ResponseBody responseBody = response.body();
            if( responseBody != null)
                return responseBody.string();
            else
                return "";
        } catch (Exception e){
            e.printStackTrace();
            return  "";
        }
    }

    /**
     * Same as the untagged POST, but the request carries tag so cancel(tag) can stop it. A
     * cancelled call fails inside the try and returns "".
     */
    public static String loadUrlWithPost(String url, RequestBody body, int timeout, String tag) throws IOException{
        if(body == null){
            return loadUrl(url, timeout, tag);
        }

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Create OkHttp Client
        OkHttpClient client = okClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new BasicAuthInterceptor(username, password))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .tag(tag)
                .build();

        Response response = null;

        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            ResponseBody responseBody = response.body();
            if( responseBody != null)
                return responseBody.string();
            else
                return "";
        } catch (Exception e){
            e.printStackTrace();
            return  "";
        }
    }

    /**
     * GET that reads the whole body into a string, and string() closes the body afterwards. Unlike
     * the POST methods, every failure reaches the caller as an exception, including cancellation
     * and a missing body (NullPointerException).
     */
    public static String loadUrl(String url, int timeout) throws IOException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // OkHttp Client
        OkHttpClient client = okClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new BasicAuthInterceptor(username, password))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            return response.body().string();

        } catch ( Exception e){
            throw e;
        }
    }

    //The requestTag is used to identify the request and cancel it if necessary.
    public static String loadUrl(String url, int timeout, String requestTag) throws IOException {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // OkHttp Client
        OkHttpClient client = okClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new BasicAuthInterceptor(username, password))
                .build();

        // cancel() compares this tag using equals(). A call cancelled that way throws an
        // IOException out of this method.
        Request request = new Request.Builder()
                .url(url)
                .tag(requestTag)
                .build();

        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            return response.body().string();

        } catch ( Exception e){
            throw e;
        }
    }

    /**
     * Returns the raw Response without reading it, without the auth interceptor and without
     * touching StrictMode. The caller owns the response and must close its body.
     */
    public static Response get(String url, int timeout) throws IOException {
        OkHttpClient client  = okClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
             return FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch ( Exception e){
            throw e;
        }
    }
    /**
     * When User.getUser returns a user, adds that user's private key under "me" to the caller's
     * own JSON object, replacing any existing "me", and then posts it. With no user, the request
     * goes out without that field.
     */
    public static String loadServerData(Context ctx, String url, JSONObject jSon, boolean printout, int timeout) throws IOException, JSONException {
        final User user = User.getUser(ctx, Boolean.TRUE);
        if(user != null)
            jSon.put("me",user.getPrivatekey());
        return loadServerData(url, jSon, printout, timeout);
    }
    /**
     * Posts the JSON text as one multipart form field named "data", so {"article":"7"} is sent as
     * data={"article":"7"}. The body is never null here, so this always sends a POST and returns
     * "" on failure.
     */
    public static String loadServerData(String url, JSONObject jSon, boolean printout, int timeout) throws IOException{
        return OkHttpBeloudManager.loadUrlWithPost(url,
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("data", jSon.toString())
                        .build(), timeout);
    }

    /**
     * Tagged variant, so this post can be stopped with cancel(tag).
     */
    public static String loadServerData(String url, JSONObject jSon, boolean printout, int timeout, String tag) throws IOException{
        return OkHttpBeloudManager.loadUrlWithPost(url,
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("data", jSon.toString())
                        .build(), timeout, tag);
    }

    /**
     * Cancels every running call whose request tag equals tag, synchronous calls included. Calls
     * still waiting in the dispatcher queue are not checked. A null tag throws
     * NullPointerException as soon as any call is running.
     */
    public static void cancel(String tag) {
        for (Call call : okClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
