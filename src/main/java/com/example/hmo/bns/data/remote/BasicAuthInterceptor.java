/*
 * An OkHttp interceptor that copies each outgoing request with an Authorization header holding
 * credentials encoded once in the constructor.
 */
package com.example.hmo.bns.data.remote;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the basic auth header to every request.
 */
public class BasicAuthInterceptor implements Interceptor {
    private final String credentials;

    public BasicAuthInterceptor(String user, String password) {
        // Gives "Basic " followed by the base64 of user:password.
        this.credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Authorization value the request already had.
        return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
    }
}
