/*
 * HTTP helpers: building a URL-encoded query string, opening HttpURLConnection or
 * HttpsURLConnection objects preset with 15-second timeouts, redirect following and a UTF-8
 * Accept-Charset header, and reading a response stream into one String. Connections are returned
 * unconnected, so callers can still set the method and body.
 */
package net.jalvovia;

import app.ui.NullSafeBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {

    /**
     * 生成参数
     */
    public static String buildQuery(Map<String,Object> params, String charset) throws UnsupportedEncodingException {
        // A null map yields null rather than an empty string.
        if (params == null) {
            return null;
        }
        NullSafeBuilder paramBuilder = new NullSafeBuilder();
        // Pairs follow the map's own iteration order, with no sorting. Example with UTF-8: {q=a b,
        // n=null} gives q=a+b&n=, since URLEncoder writes a space as + and a null value is encoded
        // as empty.
        for (String key : params.keySet()){
            String keyVal = URLEncoder.encode(key,charset);
            Object valObj = params.get(key);
            String val = "";
            if (valObj != null){
                val = URLEncoder.encode("" + params.get(key), charset);
            }
            // The & goes before every pair except the first.
            if (paramBuilder.length() > 0) {
                paramBuilder.append("&");
            }
            paramBuilder.append(keyVal).append("=").append(val);
        }
        return paramBuilder.toString();
    }

    /**
     * 创建一个新的 HttpConnection 链接
     * @param url url链接
     * @return HttpURLConnection链接
     */
    public static HttpURLConnection newHttpConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        return conn;
    }

    public static HttpsURLConnection newHttpsConnection(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // The cast fails with ClassCastException for a plain http URL.
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        return conn;
    }

    public static String readStream(InputStream stream){
        String result = null;
        InputStreamReader streamReader = null;
        try{
            // Decodes with the platform default charset, not the one named in Accept-Charset.
            streamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(streamReader);
            StringBuffer buffer = new StringBuffer();
            String read;
            // readLine drops line terminators, so a body of a, newline, b comes back as ab.
            while ((read = reader.readLine()) != null){
                buffer.append(read);
            }
            result = buffer.toString();
        }catch (IOException e){
            // On a read failure the result stays null, since it is assigned only after the loop.
            e.printStackTrace();
        }finally {
            if (streamReader != null){
                try{
                    // Closing the reader also closes the stream passed in.
                    streamReader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


}
