/*
 * Helpers for runtime permissions: listing which permissions are still missing, finding the
 * callback method tagged with a permission annotation and request code, and getting an Activity
 * from an Activity or Fragment.
 */
package app.permission.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import app.permission.PermissionDenied;
import app.permission.PermissionGranted;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 自6.0开始需要动态获取权限，返回尚未授予的权限
     * @param context 上下文
     * @param permissions 需要验证的权限列表
     * @return 未授予的权限列表
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity context, String... permissions){
        // Keeps the input order and returns an empty list when nothing is missing or no
        // permissions are passed; checkSelfPermission exists only from API 23, matching the
        // TargetApi mark.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions){
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 获取某个class的注解函数
     *
     * @return 方法
     */
    public static <A extends Annotation> Method findAnnotatedMethod(Class clazz, Class<A> annotationClass, int requestCode) {
        // 获得该Class所有的函数，包括protected和private类型
        for(Method method : clazz.getDeclaredMethods()){
            // The first declared method carrying the annotation with an equal code wins;
            // getDeclaredMethods has no defined order, so with two such methods the choice is
            // unpredictable.
            if (method.isAnnotationPresent(annotationClass)
                    && matchesRequestCode(method, annotationClass, requestCode)){
                return  method;
            }
        }
        // Null means no callback, and the handler then does nothing.
        return null;
    }

    /**
     * 从 Fragment 或 Activity 取得 Activity，其他类型返回 null
     */
    public static Activity getActivity(Object object){
        // A Fragment not yet attached yields null from getActivity.
        if (object instanceof Fragment){
            return ((Fragment)object).getActivity();
        }else if(object instanceof Activity){
            return (Activity) object;
        }else{
            return null;
        }
    }


    public static boolean matchesRequestCode(Method method, Class annotationClass, int requestCode){
        if (annotationClass.equals(PermissionDenied.class)) {
            PermissionDenied m = method.getAnnotation(PermissionDenied.class);
            if (requestCode != m.requestCode()) {
                return false;
            }
        } else if (annotationClass.equals(PermissionGranted.class)) {
            PermissionGranted m = method.getAnnotation(PermissionGranted.class);
            if (requestCode != m.requestCode()) {
                return false;
            }
        }else {
            // Only the two permission annotations are recognized; any other class never matches.
            return false;
        }
        return true;
    }

    /**
     * 如果当前的sdk在6.0以上返回true
     */
    public static boolean isMarshmallowOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


}
