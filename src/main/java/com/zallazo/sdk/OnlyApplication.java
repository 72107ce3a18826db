/*
 * An Application subclass that adds nothing to Application's behaviour.
 */
package com.zallazo.sdk;

import android.app.Application;

public class OnlyApplication extends Application {
}
