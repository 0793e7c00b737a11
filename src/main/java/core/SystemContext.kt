/*
 * One shared instance; mainThread reads Threads.getMain() on each access, so both give the same
 * controller.
 */
package core

import rs.lib.mp.thread.ThreadController

class SystemContext private constructor() {
    val mainThread: ThreadController
        get() = Threads.getMain()

    companion object {
        private val instance = SystemContext()

        @JvmStatic
        fun get(): SystemContext = instance
    }
}
