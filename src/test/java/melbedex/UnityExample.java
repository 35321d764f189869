/*
 * Acts out one permission request per user answer, read from the system properties permission,
 * code and a comma-separated answers list. For each answer it calls requestPermission. If that
 * produced a new request, it sets the shadowed grant and rationale state for the answer and
 * delivers the result through the activity's own dispatch. Helper states are printed before the
 * first answer and after each one.
 */
package melbedex;

import static android.content.pm.PackageManager.*;
import static melbedex.PermissionHelper.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plays the game's part (see README): one request a user's answer, grant, deny or never. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test public void run() throws Exception {
        // Echoes Log output to stdout, so UnityPlayer messages appear between the printed lines.
        ShadowLog.stream = System.out;
        String permission = System.getProperty("permission", "android.permission.CAMERA");
        // Integer.getInteger falls back to 1 when the property is absent or not a number.
        int code = Integer.getInteger("code", 1);
        Application app = RuntimeEnvironment.getApplication();
        PermissionRequestActivity activity = PermissionTest.launch();
        print(app, permission);
        // Any answer other than grant or deny acts as never: not granted and no rationale. After a
        // grant, later answers print that nothing was asked.
        for (String answer : System.getProperty("answers", "grant").split(",")) {
            System.out.println("requestPermission(" + permission + ", " + code + "), the user answers " + answer);
            PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
            requestPermission(permission, code);
            // Identity comparison: an unchanged last request means requestPermission did not ask.
            if (shadowOf(activity).getLastRequestedPermission() == before) {
                System.out.println("nothing was asked: the permission is granted");
            } else {
                if (answer.equals("grant")) {
                    // Granting before dispatch makes checkSelfPermission report PERMISSION_GRANTED
                    // in the result extras.
                    shadowOf(app).grantPermissions(permission);
                }
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
                // The system's answer reaches onRequestPermissionsResult through the activity's own dispatch.
                Intent answered = new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                        .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {app.checkSelfPermission(permission)});
                // dispatchRequestPermissionsResult is not public on Activity, so it is called by
                // reflection with the extras it reads.
                ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                        ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, answered));
            }
            print(app, permission);
        }
    }

    private static void print(Application app, String permission) {
        System.out.println("hasPermission " + hasPermission(permission) + ", isNeverAskAgain " + isNeverAskAgain(permission)
                + ", isDeniedNeverAskAgain " + isDeniedNeverAskAgain(permission)
                + ", isFirstTimeAskingPermission " + isFirstTimeAskingPermission(app, permission));
    }
}
