/*
 * Base for permission-result callbacks; the default result handler does nothing.
 */
package permissions

abstract class PermissionCallback {
    open fun onRequestPermissionsResult(grantResults: IntArray) {}
}
