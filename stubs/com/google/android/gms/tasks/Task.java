// Stand-in for Google Play services tasks: a finished result or failure, written from its callers.
package com.google.android.gms.tasks;

/**
 * There is no pending state and no listeners here, unlike the Play services Task.
 */
public abstract class Task<T> {
    /** Returns the result, or throws the failure when it is of the given type. */
    public abstract <X extends Throwable> T getResult(Class<X> exceptionType) throws X;

    public abstract Exception getException();

    public abstract boolean isSuccessful();
}
