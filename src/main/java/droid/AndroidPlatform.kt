package droid

import android.os.Handler
import android.os.Looper
import core.Threads
import rs.lib.mp.thread.ThreadController

/**
 * The Android side of the platform. The load errors are set by whoever loads the native library
 * and the resources; while they are unset the app starts normally.
 */
object AndroidPlatform {
    @JvmStatic
    var isRsLibLoadFailed = false

    @JvmStatic
    var missingResourceName: String? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun get(): AndroidPlatform = this

    fun getMainThreadController(): ThreadController = Threads.getMain()

    fun getHandler(): Handler = mainHandler
}
