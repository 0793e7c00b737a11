package platform

import android.content.Context
import android.os.Build

object EdgeToEdge {
    /**
     * Android 15 draws apps that target it edge to edge, under the system bars.
     */
    fun isEnabled(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM &&
            context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM
    }
}
