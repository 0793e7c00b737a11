package i18n

/**
 * Translates UI texts; a text without a translation is shown as it is.
 */
object Translator {
    private val translations = HashMap<String, String>()

    fun translate(text: String): String = translations[text] ?: text

    fun findTranslation(text: String): String? = translations[text]
}
