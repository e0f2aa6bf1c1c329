package ru.evdano.sort;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens remote files for the image loader, one instance per process. Https connections are
 * limited to TLS 1.1 and 1.2 through Tls12SocketFactory.
 */
public class Navigator {
    private static Navigator instance;

    public static synchronized Navigator getInstance(Context context) {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(
                    new Tls12SocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
        }
        return connection.getInputStream();
    }
}
