// Stand-in for the Facebook SDK: result callback, written from its callers.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
