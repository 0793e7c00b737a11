/*
 * Declares StateController with an empty nested State type.
 */
package ui

class StateController {
    class State
}
