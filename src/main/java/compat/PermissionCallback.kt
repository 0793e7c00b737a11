/*
 * Receives the grant results array of a permission request.
 */
package compat

interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
