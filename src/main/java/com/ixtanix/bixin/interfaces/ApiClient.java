/*
 * Builds the Retrofit behind every request, with Gson parsing bodies and RxJava 2 wrapping calls.
 */
package com.ixtanix.bixin.interfaces;

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Each call makes a new client and reads the server URL at that moment; the added "/" gives
     * the base URL the ending slash Retrofit requires.
     */
    public static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(MyAppliction.getServerUrl() + "/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
