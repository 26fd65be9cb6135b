/*
 * Adds authorization and client headers to each outgoing request, and on a 403 renews the session
 * credentials once and replays the request. intercept stamps each request through addAuthHeaders,
 * which reads the stored user's refresh token from the app's session store. On a 403 it builds a
 * separate Retrofit client through createApiRetrofit and calls renewToken. It then writes the new
 * credentials back into the session store and stamps the original request again, so the retry
 * carries them. The whole of intercept runs under this instance's lock, so requests through one
 * interceptor are handled one at a time.
 */
package com.ixlevik.air.di.core;

import android.content.Context;
import android.os.Build;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.RefreshToken;
import com.ixlevik.air.data.remote.api.UhooApi;
import com.ixlevik.air.di.network.PlatformTrustManager;
import com.uhooair.biz.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AuthTokenInterceptor implements Interceptor {
    /**
     * Source of the session store, application context and resources read on every request.
     */
    private final UhooApp app;

    public AuthTokenInterceptor(UhooApp uhooApplication) {

        this.app = uhooApplication;
    }

    /**
     * Builds a new client for each renewal. This client does not include this interceptor, so the
     * renewal call never re-enters the synchronized block and never starts another renewal on its
     * own 403.
     */
    private final Retrofit createApiRetrofit() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .sslSocketFactory(createSslSocketFactory(), new PlatformTrustManager())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request.Builder requestBuilder = chain.request().newBuilder();

                        User user = app.getSessionStore().getUser();
                        // Request.Builder.header returns the same builder, so authorizedBuilder
                        // and requestBuilder are one object and the request built below carries
                        // both headers. With no stored user, the concatenation yields the text
                        // Bearer null.
                        Request.Builder authorizedBuilder = requestBuilder.header("Authorization", "Bearer " + (user != null ? user.getRefreshToken() : null));

                        Context applicationContext = app.getApplicationContext();

                        authorizedBuilder.header("User-agent", buildUserAgent(applicationContext));

                        // Unlike addAuthHeaders, this path sets no Cache-control header.
                        Response response = chain.proceed(requestBuilder.build());

                        return response;
                    }
                })
                .build();

        // The base URL ends with a slash, which Retrofit requires to resolve relative endpoint
        // paths.
        return new Retrofit.Builder()
                .baseUrl("https://api.vendor.example/v1/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }

    /**
     * header replaces any existing value of the same name. Stamping a request twice, as the retry
     * does, therefore leaves a single Authorization header holding the current token.
     */
    private final Request addAuthHeaders(Request request) {

        User user = app.getSessionStore().getUser();
        String refreshToken = user != null ? user.getRefreshToken() : null;
        Request.Builder authorizedBuilder = request.newBuilder()
                .header("Authorization", "Bearer " + refreshToken);

        Context applicationContext = app.getApplicationContext();
        String userAgent = buildUserAgent(applicationContext);

        Request authorizedRequest = authorizedBuilder
                .header("User-agent", userAgent)
                .header("Cache-control", "no-cache")
                .build();

        return authorizedRequest;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // Holding the lock across the renewal means a request waiting here proceeds only after the
        // new credentials are stored, so it is stamped with them instead of triggering its own
        // renewal.
        synchronized (this) {

            Request originalRequest = chain.request();

            // The original request is kept unmodified so the retry can be restamped from it with
            // the renewed token.
            final Response initialResponse = chain.proceed(addAuthHeaders(originalRequest));

            // A 403 renews the credentials once and retries the request with them.
            if (initialResponse.code() == 403) {

                final UhooApi api;
                try {
                    api = createApiRetrofit().create(UhooApi.class);
                } catch (GeneralSecurityException e) {
                    // Interceptor may only throw IOException; a key store that cannot be read
                    // fails this call like any other I/O error.
                    throw new IOException(e);
                }

                // Sends the stored token, device id and current time in milliseconds, and runs
                // synchronously on this thread through execute.
                retrofit2.Response<RefreshToken> renewTokenResponse = api.renewToken(app.getSessionStore().getUser().getToken(), app.getSessionStore().getUser().getDeviceId(), System.currentTimeMillis())
                        .execute();

                // Any status other than 200 returns the original 403 response to the caller.
                if (renewTokenResponse.code() == 200) {

                    RefreshToken refreshToken = renewTokenResponse.body();

                    // A 200 with an empty body leaves the stored credentials unchanged, so the
                    // retry goes out with the same token.
                    if (refreshToken != null) {
                        app.getSessionStore().updateCredentials(refreshToken.getRefreshToken(), refreshToken.getToken(), refreshToken.getGdpr(), refreshToken.getLanguage());
                    }

                    Request newAuthenticationRequest = addAuthHeaders(originalRequest);

                    // The first response is closed before proceeding again so its body and
                    // connection are released.
                    initialResponse.close();

                    // The retry's response is returned as is, even if it is another 403; no second
                    // renewal is tried.
                    return chain.proceed(newAuthenticationRequest);
                }

                return initialResponse;
            } else {
                return initialResponse;
            }
        }
    }

    /**
     * Loads a BKS key store from a raw resource and offers its keys as client credentials in the
     * TLS handshake. Null trust managers make SSLContext use the platform's default trust, which
     * matches the PlatformTrustManager handed to OkHttp with this factory.
     */
    private final SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        InputStream localCertificate = app.getApplicationContext().getResources().openRawResource(R.raw.api2v1);
        KeyStore localTrustStore = KeyStore.getInstance("BKS");
        localTrustStore.load(localCertificate, "<keystore-password>".toCharArray());

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        // The same password unlocks both the store and its private keys.
        keyManagerFactory.init(localTrustStore, "<keystore-password>".toCharArray());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());

        return sslContext.getSocketFactory();
    }

    private final String buildUserAgent(final Context context) {
        // Example: app name Air Monitor, Android 14, model X1 and a phone layout give
        // AirMonitor/2.8 (Android; Android 14; X1; phone).
        final String userAgent = (context.getString(R.string.app_name).replace(" ", "") + "/" + "2.8");
        return userAgent + " (" + "Android; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " +
                (context.getResources().getBoolean(R.bool.screen_tablet) ? "tablet" : "phone") + ")";
    }
}
