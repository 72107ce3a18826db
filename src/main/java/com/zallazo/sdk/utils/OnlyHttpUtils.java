/*
 * Sends one blocking form POST through HttpURLConnection and reads the reply as UTF-8 text. The
 * body is built before connecting so its length is known, and the connection always disconnects in
 * the outer finally. Any status other than 200 becomes an IOException. It has to run off the main
 * thread, since Android refuses network calls there.
 */
package com.zallazo.sdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.jalvovia.HttpUtil;

public class OnlyHttpUtils {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Form POST of params (null values sent as ""); returns the body of a 200 answer and throws
     * IOException for any other status.
     */
    public static String httpPost(String url, Map<String, String> params) throws IOException {
        // Copied into a LinkedHashMap to fit buildQuery's parameter type while keeping the
        // iteration order of params.
        byte[] body = HttpUtil.buildQuery(new LinkedHashMap<String, Object>(params), "UTF-8").getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // without timeouts a dead server would block the AsyncTask queue for good
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is known in advance, so the body streams without buffering and is sent
            // with a Content-Length header.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            // Other 2xx codes, such as 201 or 204, also throw.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("POST " + url + " answered " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuilder result = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                // Reads 1024 chars at a time; the reader decodes UTF-8 across chunk edges, so
                // multi-byte characters are never split.
                while ((count = reader.read(buffer)) != -1) {
                    result.append(buffer, 0, count);
                }
                return result.toString();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
