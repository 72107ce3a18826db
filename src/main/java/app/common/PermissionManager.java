/*
 * Keeps one shared map of permission callbacks keyed by request code. requestPermissions stores
 * the callback and asks the activity only for the permissions still denied. handleRequestResult
 * later takes that code's callback out of the map and reports success only when every result is
 * granted. When PermissionUtil.isMarshmallowOrLater is false, or nothing is denied, the callback
 * gets onSuccess at once with no system request. The stored callback fires only if the activity's
 * permission result is passed on to handleRequestResult.
 */
package app.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import app.permission.util.PermissionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    private Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    private static PermissionManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private PermissionManager() {

    }

    public void handleRequestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from an interrupted request, gives onFailed.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Each callback is removed with its result. A later request with the same code replaces
        // the earlier one.
        if (callbacks.containsKey(requestCode)) {
            // Only put stores entries, and only for non-null callbacks, so the null check never
            // skips a call.
            PermissionCallback callback = callbacks.remove(requestCode);
            if (callback != null) {
                if (granted) {
                    callback.onSuccess(requestCode);
                } else {
                    callback.onFailed();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        // On this path success is reported at once and nothing goes into the map.
        if (!PermissionUtil.isMarshmallowOrLater()) {
            if (callback != null) {
                callback.onSuccess(requestCode);
            }
            return ;
        }
        if (callback != null) {
            // Stored even when no system request follows. The entry then stays until a result or a
            // new request with the same code arrives.
            callbacks.put(requestCode, callback);
        }
        // Only the denied check uses activity2; the request itself goes through the activity that
        // was passed in.
        Activity activity2 = PermissionUtil.getActivity(activity);
        List<String> denied = PermissionUtil.getDeniedPermissions(activity2, permissions);
        if (denied.size() > 0) {
            // Only the denied subset is requested, so grantResults covers just those. For example,
            // asking for two permissions with one already granted sends a request for one.
            activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        } else {
            if (callback != null) {
                callback.onSuccess(requestCode);
            }
        }
    }

    public interface PermissionCallback {
        void onSuccess(int requestCode);
        void onFailed();
    }
}
