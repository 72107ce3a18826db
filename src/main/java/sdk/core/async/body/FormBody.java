/*
 * Request body holding the parameters encoded as a URL query string by HttpUtil, with the
 * form-urlencoded content type and the given charset, UTF-8 by default.
 */
package sdk.core.async.body;

import net.jalvovia.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 表单内容
 */
public class FormBody extends StringBody {

    public FormBody(final Map<String, Object> params) throws UnsupportedEncodingException {
        this(params, "UTF-8");
    }

    public FormBody(final Map<String, Object> params, final String charset) throws UnsupportedEncodingException {
        super(HttpUtil.buildQuery(params, charset), "application/x-www-form-urlencoded", charset);
    }


}
