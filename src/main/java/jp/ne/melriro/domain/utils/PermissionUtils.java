/*
 * Wraps runtime permission checks: whether a permission is held now, whether every result of a
 * permission request was granted, and whether the activity should explain a permission before
 * asking again.
 */
package jp.ne.melriro.domain.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

public class PermissionUtils {
    private PermissionUtils() {}

    public static boolean check(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Empty results throw instead of counting as granted; otherwise a single denied entry is
     * enough to return false.
     */
    public static boolean checkGrantResults(int... grantResults) {
        if (grantResults.length == 0) {
            throw new IllegalArgumentException("grantResults is empty");
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
