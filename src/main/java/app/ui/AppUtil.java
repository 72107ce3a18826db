package app.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageButton;

import java.util.List;

public class AppUtil {
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : list) {
            // Only the first process named exactly like the package is checked. Processes such as
            // "pkg:remote" never match.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts as background. Every other importance level
                // returns false.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("ApkHelper", "backgroud:" + process.processName);
                    return true;
                }
                Log.i("ApkHelper", "foreground:" + process.processName);
                break;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean setButtonAlpha(ImageButton button, int alpha) {
        if (button == null)
            return false;
        // setImageAlpha exists from API 16. Below that nothing changes but true is still returned;
        // false means only a null button. alpha ranges 0..255.
        if (Build.VERSION.SDK_INT >= 16) {
            button.setImageAlpha(alpha);
        }
        return true;
    }
}
