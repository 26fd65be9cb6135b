package com.ixlevik.air.di.core;

import android.content.Context;
import android.os.Build;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlevik.air.api.model.User;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.models.RefreshToken;
import com.ixlevik.air.remote.api.ApiService;
import com.uhooair.biz.R;

import i.a0;
import i.c0;
import i.u;
import i.x;

import java.io.IOException;
import java.io.InputStream;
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

import l.t;

/**
 * Adds auth, user-agent and cache headers to every request and, on a 403, renews the credentials
 * once and retries.
 */
public final class AuthTokenInterceptor implements u {
    private final UhooApp app;

    public AuthTokenInterceptor(UhooApp uhooApplication) {

        this.app = uhooApplication;
    }

    /**
     * Builds a separate client for the renewal call; it lacks this interceptor, so a 403 from the
     * renewal itself cannot start another renewal.
     */
    private final l.u createApiRetrofit() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        // Same five-minute settings and key material as the main client, but without logging or a
        // dispatcher setting.
        final x okHttpClient = new x.b_2()
                .i(5, TimeUnit.MINUTES)
                .g(5, TimeUnit.MINUTES)
                .d(5, TimeUnit.MINUTES)
                .h(createSslSocketFactory(), new PlatformTrustManager())
                .a(new u() {
                    @Override
                    public c0 intercept(u.a chain) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
                        a0.a requestBuilder = chain.f().h();

                        User user = app.getSessionStore().getUser();
                        // With no stored user, string concatenation sends the header text "Bearer
                        // null".
                        a0.a authorizedBuilder = requestBuilder.a("Authorization", "Bearer " + (user != null ? user.getRefreshToken() : null));

                        Context applicationContext = app.getApplicationContext();

                        authorizedBuilder.a("User-agent", buildUserAgent(applicationContext));

                        c0 response = chain.c(requestBuilder.b());

                        return response;
                    }
                })
                .b();

        return new l.u.b_2()
                .b("https://api.vendor.example/v1/")
                .a(l.z.a.a.f(gson))
                .f(okHttpClient)
                .d();
    }

    /**
     * Reads the session store on every call, so the retry after a renewal carries the newly stored
     * credentials.
     */
    private final a0 addAuthHeaders(a0 request) {

        User user = app.getSessionStore().getUser();
        String refreshToken = user != null ? user.getRefreshToken() : null;
        a0.a authorizedBuilder = request.h()
                .a("Authorization", "Bearer " + refreshToken);

        Context applicationContext = app.getApplicationContext();
        String userAgent = buildUserAgent(applicationContext);

        // Only requests passing through here get Cache-control; the renewal request does not send
        // it.
        a0 authorizedRequest = authorizedBuilder
                .a("User-agent", userAgent)
                .a("Cache-control", "no-cache")
                .b();

        return authorizedRequest;
    }

    @Override
    public c0 intercept(u.a chain) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        // The whole exchange, first attempt included, runs under this instance's lock, so requests
        // through it proceed one at a time.
        synchronized (this) {

            a0 originalRequest = chain.f();

            final c0 initialResponse = chain.c(addAuthHeaders(originalRequest));

            // A 403 renews the credentials once and retries the request with them.
            if (initialResponse.q() == 403) {

                final ApiService api = createApiRetrofit().b(ApiService.class);

                // Sends the stored token, the device id and the current time in epoch
                // milliseconds.
                t<RefreshToken> renewTokenResponse = api.renewToken(app.getSessionStore().getUser().getToken(), app.getSessionStore().getUser().getDeviceId(), System.currentTimeMillis())
                        .execute();

                // Any status other than 200 returns the original 403 response to the caller.
                if (renewTokenResponse.b() == 200) {

                    RefreshToken refreshToken = renewTokenResponse.a();

                    // A 200 with an empty body leaves the credentials unchanged, but the request
                    // is still retried.
                    if (refreshToken != null) {
                        app.getSessionStore().updateCredentials(refreshToken.getRefreshToken(), refreshToken.getToken(), refreshToken.getGdpr(), refreshToken.getLanguage());
                    }

                    a0 newAuthenticationRequest = addAuthHeaders(originalRequest);

                    // The first response is closed before the second attempt; left open, it would
                    // keep holding its body and connection.
                    initialResponse.close();

                    // Only one retry: its result is returned as is, even if it is another 403.
                    return chain.c(newAuthenticationRequest);
                }

                return initialResponse;
            } else {
                return initialResponse;
            }
        }
    }

    /**
     * Same key store loading as NetworkModule, so the renewal client presents the same client key.
     */
    private final SSLSocketFactory createSslSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        InputStream localCertificate = app.getApplicationContext().getResources().openRawResource(R.raw.api2v1);
        KeyStore localTrustStore = KeyStore.getInstance("BKS");
        localTrustStore.load(localCertificate, "<keystore-password>".toCharArray());

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        keyManagerFactory.init(localTrustStore, "<keystore-password>".toCharArray());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());

        return sslContext.getSocketFactory();
    }

    private final String buildUserAgent(final Context context) {
        // Spaces are removed from the app name, e.g. "My App" on Android 13 gives "MyApp/2.8
        // (Android; Android 13; ModelX; phone)".
        final String userAgent = (context.getString(R.string.app_name).replace(" ", "") + "/" + "2.8");
        return userAgent + " (" + "Android; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " +
                (context.getResources().getBoolean(R.bool.screen_tablet) ? "tablet" : "phone") + ")";
    }
}
