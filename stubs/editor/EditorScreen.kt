// Stand-in for the landscape editor's screens, each named by the id sent as "EXTRA_SCREEN".
package editor

enum class EditorScreen(private val id: String) {
    SKY_EDITOR("sky_editor");

    fun getId(): String = id
}
