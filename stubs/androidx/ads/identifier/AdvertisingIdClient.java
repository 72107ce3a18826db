// Stand-in for the AndroidX advertising id library, written from its callers: one random id per
// device, made on first use and kept in the context's shared preferences.
package androidx.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public final class AdvertisingIdClient {
    public static final String PREFS_NAME = "stand_in_advertising_id";
    public static final String KEY_ID = "advertising_id";

    private AdvertisingIdClient() {
    }

    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        // Always true in this stub, whereas the AndroidX library returns false when no advertising
        // id provider is installed.
        return true;
    }

    public static ListenableFuture<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return Futures.immediateFuture(new AdvertisingIdInfo(id));
        }
    }
}
