package core

import droid.AndroidLog

/**
 * The platform-neutral name of the app's log.
 */
typealias MpLog = AndroidLog
