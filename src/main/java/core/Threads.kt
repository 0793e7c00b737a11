/*
 * Holds one main ThreadController, created lazily on first getMain call, and reads the system
 * clock.
 */
package core

import rs.lib.mp.thread.ThreadController

object Threads {
    private val mainThread by lazy { ThreadController() }

    @JvmStatic
    fun getMain(): ThreadController = mainThread

    @JvmStatic
    fun currentTimeMs(): Long = System.currentTimeMillis()
}
