/*
 * Provides a DefaultHttpClient whose connection manager sends plain http through port 80 and https
 * through port 443 using a KeyStoreSocketFactory built from the supplied key store stream and
 * password.
 */
package com.ixlevik.air.network.http;

import cz.msebera.android.httpclient.conn.ClientConnectionManager;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.PoolingClientConnectionManager;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public class SslHttpStack extends DefaultHttpClient {

    private InputStream inputStream;
    private String password;
    private int port;

    public SslHttpStack(final InputStream inputStream, final String password) {
        this.inputStream = inputStream;
        this.password = password;
        this.port = 443;
    }

    /**
     * This reads the stream, password and port set in the constructor, and the pooling manager it
     * returns lets several threads share connections.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        final SchemeRegistry registry = new SchemeRegistry();
        final PlainSocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
        registry.register(new Scheme("http", 80, socketFactory));
        try {
            // A GeneralSecurityException thrown while building the factory skips the return and
            // lands in the catch below.
            registry.register(new Scheme("https", port, new KeyStoreSocketFactory(inputStream, password)));
            return new PoolingClientConnectionManager(registry);
        } catch (GeneralSecurityException e) {
            // Key store failures surface as an unchecked exception from createClientConnectionManager().
            throw new IllegalStateException(e);
        }
    }
}
