/*
 * Request body that encodes a string into bytes once at construction and writes those same bytes
 * on each writeTo call.
 */
package sdk.core.async.body;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 字符串参数内容
 *
 */
public class StringBody implements RequestBody {
    private String contentType;
    private byte[] bytes;

    public StringBody(final String content,
                      final String mimeType, final String charset) throws UnsupportedEncodingException {
        super();
        if (content == null) {
            throw new IllegalArgumentException("content may not be null");
        }
        // A null charset or mime type falls back to UTF-8 or text/plain, so a UTF-8 form body gets
        // the type "application/x-www-form-urlencoded; charset=UTF-8".
        String cs = (charset != null) ? charset : "UTF-8";
        this.bytes = content.getBytes(cs);

        final String mt = mimeType != null ? mimeType : "text/plain";

        this.contentType = mt + "; charset=" + cs;
    }


    @Override
    public String getContentType() {
        return contentType;
    }


    @Override
    public String toString() {
        try {
            // Decodes as UTF-8 whatever charset encoded the bytes, and returns null if that
            // decoding throws.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(bytes);
        outstream.flush();
    }
}
