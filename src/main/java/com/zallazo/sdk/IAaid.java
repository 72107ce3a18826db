/*
 * Plugin contract, with type 17, that exposes a single getAaid string getter.
 */
package com.zallazo.sdk;

public interface IAaid extends IPlugin {

    int PLUGIN_TYPE = 17;

    public String getAaid();

}
