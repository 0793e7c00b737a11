package platform

import android.content.Context
import android.os.Build

object EdgeToEdge {
    /**
     * Android 15 draws apps that target it edge to edge, under the system bars.
     */
    fun isEnabled(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= 35 && context.applicationInfo.targetSdkVersion >= 35
    }
}
