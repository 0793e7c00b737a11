package ongoing

/**
 * Shows the ongoing weather notification; [isShown] tells whether it is on screen.
 */
object OngoingNotificationController {
    var isShown = false
}
