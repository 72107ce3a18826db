/*
 * Looks up Android resources by textual names such as "R.string.title", resolving them to ids with
 * getIdentifier in the app's own package. Also posts work to the main thread and shows toasts.
 * Every name-based lookup goes through getResourceId, which returns 0 for a malformed or unknown
 * name. That 0 is then passed on to the framework call.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceUtil {
    /**
     * Created on the first runOnUiThread call and reused afterwards; bound to the main looper.
     */
    static Handler mainHandler;
    public static Properties loadProperties(Context context, String resourceName) throws Resources.NotFoundException, IOException {
        int rId = getResourceId(context, resourceName);
        Properties properties = new Properties();
        // An unresolved name gives id 0, for which openRawResource throws
        // Resources.NotFoundException, as declared.
        InputStream in = context.getResources().openRawResource(rId);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    // resolves names of the form "R.type.name"
    public static int getResourceId(Context context, String id) {
        try {
            if (id != null) {
                // The limit of 3 keeps any further dots inside the name. The leading part is not
                // checked, so "X.string.title" resolves like "R.string.title". Fewer than three
                // parts returns 0.
                String [] parts = id.split("\\.", 3);
                if (parts.length == 3) {
                    String type = parts[1];
                    String name = parts[2];
                    String defPackage = context.getPackageName();
                    return context.getResources().getIdentifier(name, type, defPackage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String getString(Context context, String id) {
        int resourceId = getResourceId(context, id);
        // An unresolved name reaches getString as id 0, which throws Resources.NotFoundException.
        return context.getResources().getString(resourceId);
    }

    public static View findViewByName(Activity activity, String id) {
        return activity.findViewById(getResourceId(activity, id));
    }

    public static View findViewByName(View view, String id) {
        return view.findViewById(getResourceId(view.getContext(), id));
    }

    public static View findViewByName(Window window, String id) {
        return window.findViewById(getResourceId(window.getContext(), id));
    }

    public  static  void runOnUiThread(Runnable runnable){
        if (mainHandler == null){
            mainHandler  = new Handler(Looper.getMainLooper());
        }
        // Always posts, even when called on the main thread, so the runnable runs on a later loop
        // pass rather than immediately.
        mainHandler.post(runnable);
    }

    public static void showMessage(Context context, String message) {
        // Only text beginning with "R.string" is treated as a resource name. Any other message,
        // including null, is shown as given.
        if (message != null && message.startsWith("R.string")) {
            message = getString(context, message);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            showToast(context, message);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
