package com.welvirex.dearfutureself.api;

import com.welvirex.dearfutureself.constants.API;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the backend. Scalars comes first so Call<String> gets the raw
 * body; Gson reads the JSON models.
 */
public class APIHelper {

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        // Built once and then shared.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(API.API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
