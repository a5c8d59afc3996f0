package com.ixriza.sdk.component.http;

import android.content.Context;

import com.ixriza.sdk.component.http.observer.BaseObserver;
import com.ixriza.sdk.component.http.util.RxUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's HTTP client: Retrofit with Gson and RxJava 2 on one OkHttp client. A request's
 * Observable is made and run on the io thread, and the observer hears of it on the main thread.
 */
public class IxriZaHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Map<String, Retrofit> RETROFITS = new ConcurrentHashMap<>();

    public static <T> T getApiService(String baseUrl, Class<T> service) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }

    public static <T> void execute(IAsyncObservableGenerator<T> generator, BaseObserver<T> observer) {
        Observable.defer(generator::generateObservable)
                .compose(RxUtil.<T>io_main())
                .subscribe(observer);
    }

    /**
     * The same request, made for a screen.
     */
    public static <T> void execute(Context context, IAsyncObservableGenerator<T> generator, BaseObserver<T> observer) {
        execute(generator, observer);
    }
}
