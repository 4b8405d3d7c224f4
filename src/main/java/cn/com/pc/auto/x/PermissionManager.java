/*
 * Runs runtime permission requests for Dart and shows a hint popup while the system dialog is up.
 * permissionMap maps Dart keys such as "PermissionType.Camera" to an Android permission and two
 * hint texts. requestPermission stores the MethodChannel.Result, shows the popup and asks the
 * system. MainActivity forwards the answer to onRequestPermissionsResult, which dismisses the
 * popup, records the permission as asked, and replies to the stored result once. All state is
 * static, so a second request made before the first answer replaces the first pending result.
 */
package cn.com.pc.auto.x;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.com.pc.auto.x.utils.PreferencesUtils;
import cn.com.pc.auto.x.view.PermissionHintPop;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {
    /**
     * This cached popup is reused across requests and keeps the activity it was created with until
     * dismissPermissionPop(true) clears it.
     */
    public static PermissionHintPop permissionPop;

    public static final Map<String, PermissionData> permissionMap = new HashMap<>();

    static {
        permissionMap.put("PermissionType.SDCard", new PermissionData("android.permission.WRITE_EXTERNAL_STORAGE",
                "为了能够向您提供上传和保存、缓存图片等相关服务",
                "由于未开启储存权限，当前无法提供上传和保存、缓存图片等相关服务。请到应用信息-权限中开启"));
        permissionMap.put("PermissionType.Camera", new PermissionData("android.permission.CAMERA",
                "为了能够让你更改头像、发布内容等功能",
                "由于未开启相机权限，当前无法使用更改头像、发布内容等功能。请到应用信息-权限中开启"));
        permissionMap.put("PermissionType.Record", new PermissionData("android.permission.RECORD_AUDIO",
                "为了能够让你录制视频、发布内容功能",
                "由于未开启麦克风权限，当前无法使用录制视频、发布内容功能。请到应用信息-权限中开启"));
    }

    /**
     * Holds one permission and two texts: why it is needed, and how to enable it in settings after
     * a permanent denial.
     */
    static public class PermissionData {
        public String permission;
        public String permissionTips;
        public String permanentlyDeniedTips;

        public PermissionData(String permission, String permissionTips, String permanentlyDeniedTips) {
            this.permission = permission;
            this.permissionTips = permissionTips;
            this.permanentlyDeniedTips = permanentlyDeniedTips;
        }
    }

    /**
     * The pending Dart reply, or null when nothing is waiting.
     */
    static MethodChannel.Result result;

    public static boolean hasPermission(Activity activity, String permission) {
        // Below API 23, permissions are granted at install time, so this is always true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(activity,permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // This is also true for a permission that was never requested, because the rationale check
        // returns false in that case too.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode,MethodChannel.Result result) {
        PermissionManager.result = result;
        showPermissionPop(activity,permission);
        // The popup is shown before the system dialog so both are visible together. The
        // requestCode is not checked when the answer comes back.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        dismissPermissionPop(false);
        // With empty arrays the stored result is not answered and stays pending.
        if (permissions.length <= 0) {
            return;
        }
        try {
            // Stores false for permissions[0] under "permission_first_time", using FlutterBoost's
            // current activity as the context; failures are only logged.
            PreferencesUtils.setPreferences(FlutterBoost.instance().currentActivity(), "permission_first_time", permissions[0],false);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Counts as granted unless some entry is PERMISSION_DENIED, so an empty grantResults reads
        // as granted.
        boolean granted = true;
        for (int g : grantResults) {
            if (g == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        if (result != null) {
            // The result is cleared after replying, so a later callback cannot answer it twice.
            result.success(granted);
            result = null;
        }
    }

    public static void showPermissionPop(Activity activity, String permission) {
        // A cached popup is re-shown with the new permission, even if it was made for another
        // activity.
        if (permissionPop == null) {
            permissionPop = new PermissionHintPop(activity);
        }
        permissionPop.show(permission);
    }

    public static void dismissPermissionPop(boolean isDispose) {
        // Exceptions from dismissing, for example when the window is already gone, are only
        // logged.
        try {
            if (permissionPop != null) {
                if (permissionPop.isShowing()) {
                    permissionPop.dismiss();
                }
                if (isDispose) {
                    permissionPop = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
