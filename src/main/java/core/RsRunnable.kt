/*
 * A unit of work whose subclasses supply run().
 */
package core

abstract class RsRunnable {
    abstract fun run()
}
