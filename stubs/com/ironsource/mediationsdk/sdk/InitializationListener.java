// Stand-in for ironSource: init listener, written from its callers.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
