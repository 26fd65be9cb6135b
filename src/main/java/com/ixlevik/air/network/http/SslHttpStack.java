package com.ixlevik.air.network.http;

import g.a.a.a.l0.t.g_2;
import g.a.a.a.o0.h.i_2;
import g.a.a.a.o0.i.l_2;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public class SslHttpStack extends i_2 {

    private InputStream inputStream;
    private String password;
    private int port;

    public SslHttpStack(final InputStream inputStream, final String password) {
        this.inputStream = inputStream;
        this.password = password;
        // The https scheme always uses port 443; no constructor takes another port.
        this.port = 443;
    }

    @Override
    protected g.a.a.a.l0.b_2 c() {
        final g_2 registry = new g_2();
        final g.a.a.a.l0.t.c_2 socketFactory = g.a.a.a.l0.t.c_2.g();
        // Plain http stays on port 80 with the default socket factory.
        registry.d(new g.a.a.a.l0.t.d_2("http", 80, socketFactory));
        try {
            registry.d(new g.a.a.a.l0.t.d_2("https", port, new KeyStoreSocketFactory(inputStream, password)));
            return new l_2(registry);
        } catch (GeneralSecurityException e) {
            // Key store failures surface as an unchecked exception from c().
            throw new IllegalStateException(e);
        }
    }
}
