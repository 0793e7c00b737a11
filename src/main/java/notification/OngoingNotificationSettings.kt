package notification

/**
 * The user's choice to show the ongoing weather notification; off until turned on.
 */
object OngoingNotificationSettings {
    private var enabled = false

    fun isEnabled(): Boolean = enabled
}
