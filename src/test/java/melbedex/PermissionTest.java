/*
 * Launches the app the way Android does and checks the static permission helpers and the
 * activity's result reporting against Robolectric's shadowed permission state. Each test gets a
 * fresh application, and the activity that start builds through launch before the test runs. Grant
 * state is changed with shadowOf(app).grantPermissions, and rationale state with the rationale
 * helper. Each test then asserts what the helpers return, what the activity records as its last
 * request, and which messages reach the UnityPlayer log tag.
 */
package melbedex;

import static melbedex.PermissionHelper.*;
import static android.content.pm.PackageManager.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.renralia.melbedex.udp.en.Manifest;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    static final String CAMERA = "android.permission.CAMERA";
    /**
     * JUnit builds a new instance for every test, so this field always holds the current test's
     * application.
     */
    final Application app = RuntimeEnvironment.getApplication();
    PermissionRequestActivity activity;

    /** Starts the app as Android does: the manifest's launcher activity, from its launch intent. */
    static PermissionRequestActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity, this intent is null and the next line
        // throws NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not an Activity, and the cast
        // below fails unless the launcher is a PermissionRequestActivity, so launching also checks
        // the manifest wiring.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so onCreate has run before
        // any test body.
        return (PermissionRequestActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Before public void start() throws Exception {
        activity = launch();
    }

    /**
     * Sets what shouldShowRequestPermissionRationale reports for the permission, which the
     * never-ask-again checks and the result reporting depend on.
     */
    void rationale(String permission, boolean shown) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, shown);
    }

    @Test public void startsTheLauncherActivityAsUnitysCurrentActivity() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("onCreate android.intent.action.MAIN null",
                ShadowLog.getLogsForTag(PermissionRequestActivity.class.getName()).get(0).msg);
    }

    @Test public void checksAPermission() {
        assertFalse(hasPermission(CAMERA));
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(hasPermission(CAMERA));
    }

    @Test public void requestPermissionAsksOnlyWhenNotGranted() {
        // CAMERA starts ungranted, so this request is expected to reach the activity with code 1
        // and to mark the permission as asked.
        requestPermission(CAMERA, 1);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);
        assertEquals(1, asked.requestCode);
        assertFalse(isFirstTimeAskingPermission(app, CAMERA));

        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Storage is granted first, so requesting it must not ask: the last request stays the same
        // object and its first-time flag stays true.
        shadowOf(app).grantPermissions(storage);
        requestPermission(storage, 2);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(isFirstTimeAskingPermission(app, storage));
    }

    @Test public void reportsTheAnswerToUnity() {
        String[] camera = {CAMERA};
        int[] denied = {PERMISSION_DENIED};
        // Expected log: code 1 granted sends OnPermitted. Code 2 denied with a rationale sends
        // OnDenied. Code 1 denied without a rationale sends OnDeniedAndNeverAskAgain. Codes 0 and
        // 3 and the empty arrays send nothing.
        activity.onRequestPermissionsResult(1, camera, new int[] {PERMISSION_GRANTED});
        rationale(CAMERA, true);
        activity.onRequestPermissionsResult(2, camera, denied);
        rationale(CAMERA, false);
        activity.onRequestPermissionsResult(1, camera, denied);
        activity.onRequestPermissionsResult(0, camera, denied);
        activity.onRequestPermissionsResult(3, camera, denied);
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);

        assertEquals(Arrays.asList("LSAndroidPermission OnPermitted 1", "LSAndroidPermission OnDenied 2",
                "LSAndroidPermission OnDeniedAndNeverAskAgain 1"),
                ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(toList()));
    }

    @Test public void deniedNeverAskAgain() {
        // This is expected to be true only after an ungranted request with no rationale; a
        // rationale or a later grant makes it false again.
        assertFalse(isDeniedNeverAskAgain(CAMERA));
        requestPermission(CAMERA, 1);
        assertTrue(isDeniedNeverAskAgain(CAMERA));
        rationale(CAMERA, true);
        assertFalse(isDeniedNeverAskAgain(CAMERA));
        rationale(CAMERA, false);
        shadowOf(app).grantPermissions(CAMERA);
        assertFalse(isDeniedNeverAskAgain(CAMERA));
    }

    @Test public void neverAskAgain() {
        assertFalse(isNeverAskAgain(CAMERA));
        requestPermission(CAMERA, 1);
        rationale(CAMERA, true);
        assertFalse(isNeverAskAgain(CAMERA));
        rationale(CAMERA, false);
        // Unlike isDeniedNeverAskAgain, this is expected to stay true after the permission is
        // granted, as long as it was asked and no rationale is shown.
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(isNeverAskAgain(CAMERA));
    }

    @Test public void remembersWhetherAPermissionWasAsked() {
        assertTrue(isFirstTimeAskingPermission(app, CAMERA));
        firstTimeAskingPermission(app, CAMERA, false);
        // The flag lives in the preferences file LS_ASK_PERMISSION_FIRST_TIME, keyed by permission
        // name, and defaults to true when absent.
        assertFalse(app.getSharedPreferences("LS_ASK_PERMISSION_FIRST_TIME", 0).getBoolean(CAMERA, true));
        assertFalse(isFirstTimeAskingPermission(app, CAMERA));
    }

    @Test public void requestCodes() {
        // Every code must round-trip through fromInteger, while 3 matches no code and maps to
        // null.
        for (RequestCodeEnum code : RequestCodeEnum.values()) {
            assertSame(code, RequestCodeEnum.fromInteger(code.Value));
        }
        assertEquals(2, RequestCodeEnum.STORAGE_PERMISSION_CODE.Value);
        assertNull(RequestCodeEnum.fromInteger(3));
    }

    @Test public void manifestClassesNameTheDeclaredPermissions() throws Exception {
        // GET_PERMISSIONS fills permissions from the declared permission entries and
        // requestedPermissions from the uses-permission entries; permissions is null when nothing
        // is declared.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), GET_PERMISSIONS);
        List<String> declared = Arrays.stream(info.permissions).map(permission -> permission.name).collect(toList());
        for (String name : new String[] {Manifest.permission.C2D_MESSAGE, Manifest.permission.RECEIVE_ADM_MESSAGE,
                com.renralia.melbedex.udp.en.qooapp.Manifest.permission.C2D_MESSAGE,
                com.renralia.melbedex.udp.en.qooapp.Manifest.permission.RECEIVE_ADM_MESSAGE}) {
            // Each name from both generated Manifest classes must be declared and requested; the
            // name is passed as the message to show which one failed.
            assertTrue(name, declared.contains(name));
            assertTrue(name, Arrays.asList(info.requestedPermissions).contains(name));
        }
    }
}
