/*
 * Loads a BKS key store from a stream and hands it, with its password, to the HttpClient
 * SSLSocketFactory, whose constructor uses that same password for the store and its key.
 */
package com.ixlevik.air.network.http;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * The https socket factory of SslHttpStack: it presents the key of the given BKS key store as the
 * client key, and trusts the servers the platform trusts.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {

    public KeyStoreSocketFactory(InputStream keyStore, String password) throws GeneralSecurityException {
        super(load(keyStore, password), password);
    }

    /**
     * An IOException from load, such as a wrong password or a corrupt stream, becomes a
     * KeyStoreException, so the constructor throws only GeneralSecurityException; the stream is
     * closed on every path and a failing close is ignored.
     */
    private static KeyStore load(InputStream keyStore, String password) throws GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("BKS");
        try {
            store.load(keyStore, password.toCharArray());
        } catch (IOException e) {
            throw new KeyStoreException(e);
        } finally {
            try {
                keyStore.close();
            } catch (IOException ignored) {
            }
        }
        return store;
    }
}
