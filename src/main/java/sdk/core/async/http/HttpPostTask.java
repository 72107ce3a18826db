/*
 * Performs one blocking form POST over HttpURLConnection and returns the response text. The
 * constructor encodes the parameters into a FormBody; execute opens an HTTP or HTTPS connection
 * chosen by the URL prefix, writes the body and reads the reply only on status 200. Every error
 * path yields null instead of throwing, which is how callers tell failure from success.
 */
package sdk.core.async.http;

import sdk.core.async.body.FormBody;
import sdk.core.async.body.RequestBody;
import net.jalvovia.HttpUtil;
import app.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Post 任务
 *
 */
public class HttpPostTask {
    private String url;
    private RequestBody body;

    public HttpPostTask(String url, Map<String, Object> params) {
        this.url = url;
        if (params != null) {
            try {
                this.body = new FormBody(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String execute() {
        String responseBody = null;
        HttpURLConnection conn = null;
        final String METHOD_POST = "POST";
        try {
            URL httpUrl = new URL(url);
            if (url.startsWith("https")) {
                conn = HttpUtil.newHttpsConnection(httpUrl);
            } else {
                conn = HttpUtil.newHttpConnection(httpUrl);
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(METHOD_POST);
            // Without a body, the header still declares form encoding.
            conn.setRequestProperty("Content-Type", body == null ? "application/x-www-form-urlencoded" : body.getContentType());

            Logger.debug("XSDK", "post url:" + url);
            if (body != null) {
                Logger.debug("XSDK", "post params:" + body.toString());
                body.writeTo(conn.getOutputStream());
            }
            // Getting the input stream sends the request and waits for the response, so the status
            // code is read afterwards.
            InputStream is = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                responseBody = HttpUtil.readStream(is);
            } else {
                Logger.error("XSDK", "post connection failed. code:" + responseCode + ";url:" + url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection is released on both the success and the error path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger.debug("XSDK", "http post result:" + responseBody);
        return responseBody;
    }

}
