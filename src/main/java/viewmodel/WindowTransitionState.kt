/*
 * Declares a window transition state type with no members.
 */
package viewmodel

class WindowTransitionState
