/*
 * Unity activity that turns system permission results into messages to the Unity object
 * LSAndroidPermission. PermissionHelper.requestPermission issues requests against
 * UnityPlayer.currentActivity. When that is this activity, the result arrives in
 * onRequestPermissionsResult, which acts only on request codes 1 and 2 from RequestCodeEnum. It
 * reports granted, denied, or denied with don't ask again, passing the request code as text.
 */
package melbedex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class PermissionRequestActivity extends UnityPlayerActivity {
    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Log.d(getClass().getName(), "onCreate " + intent.getAction() + " " + intent.getDataString());
    }

    /*
    *   Maps the permission result to the existing C# Android callbacks
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        Log.v("[RequestPermission]", "onRequestPermissionsResult " + permissions[0] + " with requestCode " + requestCode);
        // Codes outside 0 to 2 map to null and are dropped here; without this check the switch on
        // a null enum would throw NullPointerException.
        if (RequestCodeEnum.fromInteger(requestCode) == null) {
            return;
        }
        Log.v("[RequestPermission]", "Permission Enum " + RequestCodeEnum.fromInteger(requestCode).toString());
        // OTHER, code 0, has no case, so it is logged but sends nothing to Unity.
        switch (RequestCodeEnum.fromInteger(requestCode))
        {
            case CAMERA_PERMISSION_CODE:
            case STORAGE_PERMISSION_CODE:
                // Only the first permission is examined, matching the single-permission arrays
                // PermissionHelper builds.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("[RequestPermission]", "Send OnPermitted Event");
                    SendRequestResultToUnity("OnPermitted", Integer.toString(requestCode));
                }
                else  {
                    // After a denial, rationale true means the prompt can be shown again; false
                    // means the system will no longer show it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                    {
                        Log.v("[RequestPermission]", "Send OnDenied Event");
                        SendRequestResultToUnity("OnDenied", Integer.toString(requestCode));
                    }
                    else {
                        Log.v("[RequestPermission]", "Send OnDeniedNeverAskAgain Event");
                        SendRequestResultToUnity("OnDeniedAndNeverAskAgain", Integer.toString(requestCode));
                    }
                }
                break;
        }
    }

    /*
    *   Sends the callback result to the LSAndroidPermission object in Unity
     */
    private void SendRequestResultToUnity(String call, String message) {

        UnityPlayer.UnitySendMessage("LSAndroidPermission",
                call,
                message);
    }
}
