/*
 * A plug-in able to start a payment described by a PayParams.
 */
package com.zallazo.sdk;

public interface IPay extends IPlugin {

    public void pay(PayParams payParams);
}
