// Stand-in for ironSource: integration check, written from its callers. Only logs.
package com.ironsource.mediationsdk.integration;

import android.content.Context;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Context context) {
        // This check does nothing but log, while ironSource's helper verifies the adapters and
        // setup.
        Log.i("IntegrationHelper", "ironSource stand-in: integration check skipped");
    }
}
