/*
 * Stand-in for the networking hub's registry of Retrofit instances. When the system property
 * "sdk.server" is set, the instances it hands out send to that server instead, keeping path and
 * query.
 */
package com.taptap.skynet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public class Skynet {
    public static final String RETROFIT_FOR_ANTII_ADDICTION = "anti_addiction";
    public static final String RETROFIT_FOR_XDSDK = "xdsdk";

    private static final Skynet INSTANCE = new Skynet();

    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerRetrofit(String key, Retrofit retrofit) {
        retrofits.put(key, retrofit);
    }

    public Retrofit getRetrofit(String key) {
        Retrofit retrofit = retrofits.get(key);
        String server = System.getProperty("sdk.server");
        return retrofit == null || server == null ? retrofit : retrofit.newBuilder().baseUrl(server).build();
    }
}
