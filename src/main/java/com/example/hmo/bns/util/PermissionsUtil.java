/*
 * Requests one runtime permission and reads its answer: requestPermission asks through
 * ActivityCompat, and isPermissionGranted searches the arrays that onRequestPermissionsResult
 * receives.
 */
package com.example.hmo.bns.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class PermissionsUtil {

    /**
     * Asks for one permission; the answer comes to the activity's onRequestPermissionsResult with
     * the request code.
     */
    public static void requestPermission(Activity activity, FragmentManager fragmentManager, int requestCode, String permission, boolean required) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // Uses the first matching name. With permissions [CAMERA, LOCATION] and results [DENIED,
        // GRANTED], asking for LOCATION gives true; an absent name or empty arrays give false.
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
