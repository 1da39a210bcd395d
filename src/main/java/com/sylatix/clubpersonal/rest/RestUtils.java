/*
 * Builds, once per process, the HTTP stack that REST calls go through. The private constructor
 * sets up an OkHttp client with logging, Stetho inspection and timeouts, points a Retrofit builder
 * with a Gson converter at the configured endpoint, and creates the IRest proxy. getInstance
 * creates the instance lazily under a lock, and getIRest hands out that single proxy. The endpoint
 * is read only once, so later configuration changes do not reach an existing instance.
 */
package com.sylatix.clubpersonal.rest;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.sylatix.clubpersonal.util.ConfigurationHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class: RestUtils.
 * This class has interface the instance and the services
 */
public class RestUtils {
    public static final String TAG = "REST";
    private static RestUtils instance = null;
    private Retrofit.Builder builder;
    private OkHttpClient httpClient;
    private HttpLoggingInterceptor mLogging = new HttpLoggingInterceptor();
    private OkHttpClient.Builder mHttpClient = new OkHttpClient.Builder();
    private IRest iRest;

    private RestUtils() {
        /** logging configuration **/
        mLogging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // This is an application interceptor, so each call is logged once even across redirects;
        // the Stetho interceptor below is a network one and sees every network request.
        mHttpClient.addInterceptor(mLogging);

        /** stetho configuration **/
        mHttpClient.addNetworkInterceptor(new StethoInterceptor());

        /** connection configuration **/
        httpClient = mHttpClient
                .readTimeout(RestConstants.READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(RestConstants.CNX_TIME_OUT, TimeUnit.MILLISECONDS)
                .build();

        String endPoint = ConfigurationHelper.getEndPointUrl();
        /** retrofit builder instance **/
        builder = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addConverterFactory(GsonConverterFactory.create());

        /** service instance **/
        iRest = createService(IRest.class);
    }

    public static synchronized RestUtils getInstance() {
        if (instance == null) {
            instance = new RestUtils();
        }
        return instance;
    }

    /**
     * Implement the service to be called
     *
     * @param serviceClass is the client to implement
     * @return service instance
     */
    private <S> S createService(Class<S> serviceClass) {
        return builder.client(httpClient).build().create(serviceClass);
    }

    public IRest getIRest() {
        return iRest;
    }
}
