package yo.activity

/**
 * An intent that asks the main screen for something it cannot read.
 */
class YoActivityInputException(message: String) : Exception(message)
