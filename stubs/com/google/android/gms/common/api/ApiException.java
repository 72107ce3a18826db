// Stand-in for Google Play services: API failure with a status code, written from its callers.
package com.google.android.gms.common.api;

/**
 * This exception is built from a bare status code, where the Play services ApiException takes a
 * Status.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + (statusCode == 12501 ? "sign in canceled" : "api error"));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
