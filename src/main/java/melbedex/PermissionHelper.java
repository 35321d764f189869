/*
 * Checks and requests runtime permissions against Unity's current activity, and records per
 * permission in a private preferences file whether it has been asked before. requestPermission
 * clears the first-time flag before showing the system prompt. The denial checks rely on that flag
 * because shouldShowRequestPermissionRationale is false both before any request and after a
 * permanent denial. Every method reads UnityPlayer.currentActivity, so it must be set when they
 * run.
 */
package melbedex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionHelper {
    /**
     * Preferences file holding one boolean per permission name; a missing key reads as true,
     * meaning not yet asked.
     */
    static String PREFS_FILE_NAME = "LS_ASK_PERMISSION_FIRST_TIME";

    public static void requestPermission(String permission, int requestCode) {
        if (!hasPermission(permission)) {
            Log.v("[RequestPermission]", "Request permission " + permission + " with requestCode " + requestCode);
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            if (isFirstTimeAskingPermission(context, permission)) {
                // Stored before the request rather than in the result callback, so the flag is
                // cleared even if the prompt is dismissed.
                firstTimeAskingPermission(context, permission, false);
            }
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] { permission }, requestCode);
        }
    }

    public static boolean hasPermission(String permission) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return ActivityCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }


    /*
    There are two possible ways to invoke requestPermissions in Shared Activity.
    One is pass in Activity and other one is pass in Fragment. Currently, we pass Activity in **requestPermission**
    So we only use shouldShowRequestPermissionRationale for Activity here.
    */
    public static boolean isDeniedNeverAskAgain(String permission) {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        boolean isFirstTime = isFirstTimeAskingPermission(context, permission);
        // Example: asked once, then denied with don't ask again gives flag false, not granted, and
        // no rationale, so this returns true.
        return !isFirstTime && !hasPermission(permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean isNeverAskAgain(String permission) {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        boolean isFirstTime = isFirstTimeAskingPermission(context, permission);
        // Unlike isDeniedNeverAskAgain, this also returns true for a granted permission that was
        // asked before, since rationale is false once granted.
        return !isFirstTime && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime) {
        SharedPreferences sharedPreference = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreference.edit().putBoolean(permission, isFirstTime).apply();
    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(permission, true);
    }
}
