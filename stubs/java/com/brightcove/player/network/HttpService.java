// Stand-in for the player SDK's HTTP service: a blocking GET through HttpURLConnection.
package com.brightcove.player.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpService {

    public String doGetRequest(URI uri) throws IOException {
        return doGetRequest(uri, null);
    }

    public String doGetRequest(URI uri, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
            }
            String text = body.toString(StandardCharsets.UTF_8.name());
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + uri + ": " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
