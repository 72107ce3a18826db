/*
 * Sends every payment request on to the XSDK singleton. The constructor keeps nothing, and every
 * method type is reported as supported.
 */
package com.zallazo.sdk;

import android.app.Activity;

public class XPay implements IPay {
    public XPay(Activity context) {

    }

    @Override
    public void pay(PayParams payParams) {
        XSDK.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(String type) {
        return true;
    }
}
