/*
 * Gives the fine and coarse location permissions to request together.
 */
package perms

import android.Manifest

object LocationPermissions {
    fun get(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
