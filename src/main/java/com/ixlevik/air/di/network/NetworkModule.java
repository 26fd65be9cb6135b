/*
 * Builds the HTTP stack. That stack is a Gson with snake_case field names, an OkHttpClient with
 * client-certificate TLS, logging and the token-renewing AuthTokenInterceptor, and a Retrofit
 * bound to the client and Gson. The provider classes call these methods in dependency order: Gson
 * and OkHttpClient first, then provideRetrofit with both. Failures while loading the TLS key store
 * are rethrown unchanged, not wrapped.
 */
package com.ixlevik.air.di.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevik.air.app.core.UhooApp;
import com.uhooair.biz.R;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.ixlevik.air.di.core.AuthTokenInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule {

    public final Gson provideGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // LOWER_CASE_WITH_UNDERSCORES maps a field named refreshToken to the JSON key
        // refresh_token.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return gsonBuilder.create();
    }

    public final OkHttpClient provideOkHttpClient(final UhooApp app) {
        final Dispatcher dispatcher = new Dispatcher();
        // Only one asynchronous call runs at a time and later enqueued calls wait. Synchronous
        // execute calls are not limited by the dispatcher.
        dispatcher.setMaxRequests(1);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Application interceptors run in the order they are added. The logging interceptor
        // therefore sees each request before AuthTokenInterceptor adds its headers, and sees only
        // the final response after any renewal retry.
        return new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .dispatcher(dispatcher)
                .sslSocketFactory(createSslSocketFactory(app), new PlatformTrustManager())
                .addInterceptor(logging)
                .addInterceptor(new AuthTokenInterceptor(app))
                .cache(null)
                .build();
    }

    public final Retrofit provideRetrofit(final OkHttpClient okHttpClient, final Gson gson) {
        return new Retrofit.Builder()
                .baseUrl("https://api.vendor.example/v1/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }

    /**
     * Same key loading as in AuthTokenInterceptor: the BKS store from the raw resource supplies
     * client keys, and null trust managers leave server checks to the platform default.
     */
    private final SSLSocketFactory createSslSocketFactory(UhooApp app) {
        try {
            InputStream localCertificate = app.getApplicationContext().getResources().openRawResource(R.raw.api2v1);
            KeyStore localTrustStore = KeyStore.getInstance("BKS");
            localTrustStore.load(localCertificate, "<keystore-password>".toCharArray());

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(localTrustStore, "<keystore-password>".toCharArray());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // The throw only satisfies the compiler; rethrowUnchecked always throws first.
            throw NetworkModule.<RuntimeException>rethrowUnchecked(e);
        }
    }

    // Rethrows the exception as it is, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of erasure the cast has no effect at runtime. With T inferred as
        // RuntimeException, callers need not declare the checked exception, which propagates
        // unchanged.
        throw (T) thrown;
    }
}
