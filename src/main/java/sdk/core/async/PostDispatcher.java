/*
 * Contract for sending a form POST and reporting its result asynchronously.
 */
package sdk.core.async;

import java.util.Map;

/**
 * 异步参数Post
 *
 */
public interface PostDispatcher {

    void post(String url, Map<String, Object> params, HttpCallback callback);

}
