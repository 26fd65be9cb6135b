package android.net.http;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

/**
 * Stand-in for android.net.http.AndroidHttpClient, which the Android SDK no longer carries: an
 * HTTP client (cz.msebera's DefaultHttpClient, the one HttpClientStack drives) sending the given
 * user agent.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    /**
     * Only the user agent is set here, while the SDK's newInstance also turns off redirect
     * following and sets 60-second connection and socket timeouts.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
