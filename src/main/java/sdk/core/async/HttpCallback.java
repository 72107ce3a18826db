/*
 * Result of an asynchronous POST: the response text on success, or a failure signal.
 */
package sdk.core.async;

/**
 * Http 回调
 */
public interface HttpCallback {
    void onSuccess(String json);

    void onFailure();
}
