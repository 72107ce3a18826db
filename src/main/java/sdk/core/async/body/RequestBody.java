package sdk.core.async.body;

import java.io.IOException;
import java.io.OutputStream;

/**
 * HTTP请求内容
 */
public interface RequestBody {
    /**
     * Returns the Content-Type header for this body.
     */
    String getContentType();

    /**
     * Writes the content of this request to {@code out}.
     */
    void writeTo(OutputStream out) throws IOException;
}
