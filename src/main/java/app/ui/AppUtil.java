/*
 * Static device and app helpers: foreground checks, a persisted device identifier, language and
 * screen queries, clipboard and network checks, and request signing. The device id is computed
 * once per process under a class lock, stored in SharedPreferences and read back on later
 * launches, so it stays the same across restarts. Signing joins the sorted parameter values with
 * joinParams, appends the secret and hashes the result with Md5Util.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import app.common.PhoneUtil;
import app.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppUtil {
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = am
                .getRunningAppProcesses();
        // Only the first process named after the package is inspected; it counts as background
        // only at exactly IMPORTANCE_BACKGROUND, so other importances return false, as does
        // finding no such process.
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.processName.equals(context.getPackageName())) {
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
        // Below API 16 the alpha is not applied, yet true is still returned; false means only a
        // null button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setImageAlpha(alpha);
        }
        return true;
    }

    /**
     * Process-wide cache filled by initDeviceId; null until first computed.
     */
    protected static String deviceId;

    public static void runInThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public static void initDeviceId(Context context) {
        if (deviceId == null) {
            synchronized (AppUtil.class) {
                // Checked again inside the lock so that, of two threads racing here, only the
                // first computes and stores the id.
                if (deviceId == null) {
                    SharedPreferences prefs = context.getSharedPreferences("g_device_id.xml", Context.MODE_PRIVATE);
                    String id = prefs.getString("device_id", null);
                    // A stored id is reused as it is, so the derivation below runs only while no
                    // id has been saved.
                    if (id != null) {
                        deviceId = id;
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        try {
                            // Order of sources: ANDROID_ID unless it is null or the one excluded
                            // value, then the telephony device id, then a random UUID;
                            // nameUUIDFromBytes is deterministic, so the same source string always
                            // gives the same id.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                            } else {
                                final String telephonyId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                deviceId = telephonyId != null ? UUID.nameUUIDFromBytes(telephonyId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Turns the checked encoding exception into an unchecked one.
                            throw new RuntimeException(e);
                        }
                        // Saved asynchronously with apply; the in-memory field is already set for
                        // this process.
                        prefs.edit().putString("device_id", deviceId).apply();
                    }
                }
            }
        }
    }

    /**
     * 将参数值按键排序后以分隔符连接起来
     */
    public static String joinParams(Map<String, Object> params, String separator, boolean skipNull) {
        StringBuffer sb = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Only the values are joined, in ascending key order, and keys are not written. Example
        // with separator #: {b=2, a=1, c=null} sorts to a, b, c, skips c's empty value, builds
        // 1#2# and trims it to 1#2.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            Object key = keys.get(i);
            Object value;
            // A null value becomes the empty literal, which the check below then skips.
            if (params.get(key) == null) {
                value = "";
            } else {
                value = params.get(key);
            }
            if (skipNull && value == null) {
                continue;
            }
            if (value == "") {
                continue;
            }
            sb.append(value);
            if (!TextUtils.isEmpty(separator)) {
                sb.append(separator);
            }
        }
        if (sb.length() > 0 && !TextUtils.isEmpty(separator)) {
            // Deletes the final character; with the # separator used by signParams that is the
            // trailing #.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            initDeviceId(context);
        }
        return deviceId;
    }

    /**
     * 获取手机IMEI码，没有 READ_PHONE_STATE 权限时返回空字符串
     */
    public static String getImei(Context context) {
        String imei = "";
        // Without READ_PHONE_STATE, PhoneUtil is not called and the empty string is returned.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            imei = PhoneUtil.getImei(context);
        }
        return imei;
    }

    public static String getLanguage() {
        try {
            String language = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage(); //获取语言代码
            // Only Chinese gets a country suffix, such as zh-CN or zh-TW, which getLanguageCode
            // needs in order to choose between cn and tc.
            if (language.equals("zh")) {//如果是中文
                language += "-" + ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();//加上国家代码
            }
            return language;
        } catch (Exception e) {
            // Any failure gives the empty string, which getLanguageCode maps to en.
            return "";
        }
    }

    public static String getLanguageCode() {
        String language = getLanguage();
        switch (language) {
            case "zh-CN":
                return "cn";
            case "zh-TW":
            case "zh-HK":
                return "tc";
            // Everything else falls back to en, including other languages, empty input and Chinese
            // of other regions such as zh-SG.
            default:
                return "en";
        }
    }

    public static String getScreenResolution(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Example result: 1080×1920, width first, joined by the multiplication sign.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //分辨率
        return dm.widthPixels + "\u00D7" + dm.heightPixels;
    }

    /**
     * 判断网络是否有效
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // False when there is no active network, when it is not available, or when the lookup
            // throws.
            return netInfo != null && netInfo.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //获取签名值
    public static String sign(Map<String, Object> parameterMap, String secret) {
        return signParams(parameterMap, secret);
    }

    public static String signParams(Map<String, Object> parameterMap, String secret) {
        String paramStr = joinParams(parameterMap, "#", true);
        // The secret follows one more #: {a=1, b=2} with secret s hashes 1#2#s; the debug log
        // below shows paramStr, which leaves out the secret.
        String signStr = paramStr + "#" + secret;
        Logger.debug("MD5", "sign str:" + paramStr);
        String sign = Md5Util.md5(signStr).toLowerCase();
        Logger.debug("MD5", "sign:" + sign);
        return sign;
    }
}
