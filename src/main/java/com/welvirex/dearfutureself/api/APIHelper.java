package com.welvirex.dearfutureself.api;

import android.os.Handler;
import android.os.Looper;

import com.welvirex.dearfutureself.constants.API;

import java.util.concurrent.Executor;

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
        // Built once per base URL and then shared.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(API.API_BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(API.API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks come back on the main thread, as the listeners expect; Retrofit
                    // does this by itself only when it sees a Dalvik VM.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
