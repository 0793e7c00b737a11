package alarm

/**
 * An alarm that went off.
 */
class Alarm(val id: Long)
