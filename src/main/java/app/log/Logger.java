/*
 * Process-wide logger: a single eagerly created instance holds the sink list and settings, and the
 * static methods route each call through it. init must run once with a Context to read the xlog.*
 * meta-data and register the ConsoleSink. Until then the sink list is empty, so only error and
 * debug print anything, through android.util.Log. The level string filters info, warn and debug
 * before they reach the sinks, while error and errorWithThrowable never check it.
 */
package app.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志加载
 * 相关属性由 meta-data 中的 xlog.* 加载
 */
public class Logger {

    private static Logger instance = new Logger();

    /**
     * Set only at the end of a successful init, so later init calls return at once and the sinks
     * are not registered twice.
     */
    private boolean initialized = false;

    private List<LogSink> sinks;

    private boolean enabled;

    /**
     * Matched ignoring case: DEBUG passes info, warn and debug; INFO passes info and warn; ERROR
     * passes none of them; any other value, or null, passes only warn.
     */
    private String level;

    private boolean local;

    private boolean remote;

    private int remoteInterval;

    private String remoteUrl;

    private Logger(){
        initialized = false;
        enabled = true;
        level = "DEBUG";
        local = true;
        remote = true;
        remoteInterval = 1000;
        remoteUrl = "";
        sinks = new ArrayList<>();
    }

    /**
     * Overrides a field only when its key is present, so absent keys keep the constructor
     * defaults; any failure, such as the package lookup, is printed and keeps the values read so
     * far.
     */
    private void loadMetaData(Context context){
        try{
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null){
                if (ai.metaData.containsKey("xlog.enable")){
                    enabled = ai.metaData.getBoolean("xlog.enable");
                }
                if (ai.metaData.containsKey("xlog.level")){
                    level = ai.metaData.getString("xlog.level");
                }
                if (ai.metaData.containsKey("xlog.local")){
                    local = ai.metaData.getBoolean("xlog.local");
                }
                if (ai.metaData.containsKey("xlog.remote")){
                    remote = ai.metaData.getBoolean("xlog.remote");
                }
                if (ai.metaData.containsKey("xlog.remote_interval")){
                    remoteInterval = ai.metaData.getInt("xlog.remote_interval");
                }
                if (ai.metaData.containsKey("xlog.remote_url")){
                    remoteUrl = ai.metaData.getString("xlog.remote_url");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public static void init(Context context){
        try{
            if (instance.initialized){
                return;
            }

            //  读取配置文件
            instance.loadMetaData(context);

            // 重置sinks
            instance.sinks.clear();

            // Runs after loadMetaData, so the xlog.enable and xlog.local values from meta-data are
            // replaced with true.
            instance.enabled = true;
            instance.local = true;

            //  注册ConsoleSink
            instance.sinks.add(new ConsoleSink());

            instance.initialized = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 输出InfoLog
     */
    public static void info(String tag, String message){
        try{
            // Example: with level WARN neither test matches and the message is dropped.
            if (!"INFO".equalsIgnoreCase(instance.level) && !"DEBUG".equalsIgnoreCase(instance.level)){
                return;
            }
            for (LogSink sink : instance.sinks){
                sink.i(tag, message);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 输出WarnLog
     */
    public static void warn(String tag, String message){
        try{
            if ("ERROR".equalsIgnoreCase(instance.level)){
                return;
            }
            for (LogSink sink: instance.sinks) {
                sink.w(tag, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 输出ErrorLog
     */
    public static void error(String tag, String message){
        // Written to logcat before any check and regardless of init or level, so it appears even
        // when no sink is registered.
        Log.e(tag, message);
        try{
            for (LogSink sink : instance.sinks){
                sink.e(tag, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 输出ErrorLog
     * @param tag 标记
     * @param message 日志
     * @param throwable Throwable
     */
    public static void errorWithThrowable(String tag, String message, Throwable throwable){
        // Unlike error, nothing goes to logcat directly, so before init this prints nothing.
        try{
            for(LogSink sink : instance.sinks){
                sink.e(tag, message, throwable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 输出DebugLog
     * @param tag 标记
     * @param message 消息
     */
    public static void debug(String tag, String message){
        // Goes to logcat even when the level keeps it from the sinks.
        Log.d(tag, message);
        try {
            if (!"DEBUG".equalsIgnoreCase(instance.level)) {
                return;
            }
            for (LogSink sink : instance.sinks) {
                sink.d(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
