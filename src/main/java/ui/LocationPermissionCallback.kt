/*
 * Gets a location permission answer, as a decision or raw grants.
 */
package ui

interface LocationPermissionCallback {
    fun onPermissionResult(isGranted: Boolean)

    fun onRequestPermissionsResult(grantResults: IntArray)
}
