package com.openx.view.plugplay.networking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends the SDK's HTTP GETs (call it off the main thread). */
public class BaseNetworkTask {

    /** Connect and read timeout of one GET, in ms. */
    private static final int TIMEOUT = 10000;

    /** The answer to a GET. */
    public static class GetUrlResult {
        public int statusCode;
        public String response;
        /** From sending the request to the end of the answer, in ms. */
        public long responseTime;
    }

    /** Sends a GET to url and reads the whole answer. */
    public static GetUrlResult getUrl(String url) throws IOException {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            GetUrlResult result = new GetUrlResult();
            result.statusCode = connection.getResponseCode();
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            result.response = body.toString("UTF-8");
            result.responseTime = System.currentTimeMillis() - start;
            return result;
        }
        finally {
            connection.disconnect();
        }
    }
}
