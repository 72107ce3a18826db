/*
 * Routes a permission result to an annotated callback on the Activity or Fragment. The grant array
 * decides between denied and granted, PermissionUtil looks up the method carrying the matching
 * annotation and request code, and that method is invoked with no arguments. When no method
 * matches, the result is ignored.
 */
package app.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import app.permission.util.PermissionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请结果调用类
 */
public class PermissionResultHandler {

    /**
     * 当拒绝时，通过反射调用注解方法
     * @param object  Activity or Fragment
     * @param requestCode 请求码
     */
    private static void invokeDenied(Object object, int requestCode){
        Class clazz = object.getClass();
        // Uses the runtime class and only its declared methods, so a callback declared in a
        // superclass is not found.
        Method method = PermissionUtil.findAnnotatedMethod(clazz,
                PermissionDenied.class, requestCode);
        invokeMethod(object, method);
    }

    /**
     * 当允许时，通过反射调用注解方法
     * @param object Activity or Fragment
     * @param requestCode 请求码
     */
    private static void invokeGranted(Object object, int requestCode) {
        Class clazz = object.getClass();
        Method method = PermissionUtil.findAnnotatedMethod(clazz,
                PermissionGranted.class, requestCode);
        invokeMethod(object, method);
    }

    /**
     * 通过反射调用方法。
     * @param object activity or fragment
     * @param method method
     */
    private static void invokeMethod(Object object, Method method){
        if (method != null) {
            try {
                // Lets private and protected callbacks be invoked.
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                // Exceptions thrown inside the callback arrive wrapped as
                // InvocationTargetException and are only printed.
                method.invoke(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onActivityPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchPermissionResult(activity, requestCode, permissions, grantResults);
    }

    public static void onFragmentPermissionsResult(Fragment fragment, int requestCode,
                                                   String[] permissions, int[] grantResults){
        dispatchPermissionResult(fragment, requestCode, permissions, grantResults);
    }

    private static void dispatchPermissionResult(Object object,
                                                 int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults){
        // 遍历grantResults，若拒绝列表大于0，则表示拒绝。
        List<String> deniedList = new ArrayList<>();
        // Treats permissions and grantResults as parallel arrays; an empty grantResults gives no
        // denials and so takes the granted path.
        for(int i = 0; i < grantResults.length; i ++){
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                deniedList.add(permissions[i]);
            }
        }
        // Example: results {GRANTED, DENIED} give one denial, so only the PermissionDenied method
        // runs even though one permission was granted.
        if (deniedList.size() > 0){
            invokeDenied(object, requestCode);
        }else{
            invokeGranted(object, requestCode);
        }
    }
}
