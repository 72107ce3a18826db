/*
 * Base of every plug-in; exitSDK calls isSupportMethod("exit") before it calls exit.
 */
package com.zallazo.sdk;

public interface IPlugin {

    public boolean isSupportMethod(String methodName);
}
