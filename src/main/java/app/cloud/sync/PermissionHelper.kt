/*
 * Turns a permission-request answer into a single yes or no, and ignores answers to any other
 * request code.
 */
package app.cloud.sync

import android.app.Activity
import android.content.pm.PackageManager

/**
 * Reads the answer to MainActivity's permission request (request code 5).
 */
class PermissionHelper {

    /**
     * True when the answer is to request code 5 and every permission asked for was granted.
     */
    fun checkPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, activity: Activity): Boolean {
        // An empty answer, which Android gives when the request is interrupted, counts as refused.
        if (requestCode != 5 || permissions.isEmpty() || grantResults.size != permissions.size)
            return false
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
