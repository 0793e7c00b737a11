// Stand-in for the GL renderer of the main window: its main screen, stage view and landscape loader.
package yo.lib.mp.gl

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task

class Renderer(context: Context) {
    private val mainScreen = MainScreen(context)
    private val stageView = StageView(context)
    private val landscapeLoader = LandscapeLoader()

    fun getMainScreen(): MainScreen = mainScreen

    fun getStageView(): StageView = stageView

    fun getLandscapeLoader(): LandscapeLoader = landscapeLoader
}

class MainScreen(private val context: Context) {
    private val clockPanel = ClockPanel()
    private val ui = Ui()
    private var toastText = ""

    /** Children added to the screen, e.g. toasts. */
    val children = ArrayList<Any>()

    fun getClockPanel(): ClockPanel = clockPanel

    fun getUi(): Ui = ui

    fun setToastText(text: String) {
        toastText = text
    }

    /** A toast with the text last set by [setToastText]. */
    fun createToast(): ScreenToast = ScreenToast(context, toastText)

    fun addChild(child: ScreenToast) {
        children.add(child)
    }
}

class ClockPanel {
    private var isOpen = false

    fun isOpen(): Boolean = isOpen

    fun open() {
        isOpen = true
    }
}

class Ui {
    private val input = Input()

    fun getInput(): Input = input
}

class Input {
    /** Dispatches an Event on back; a listener that handles back sets its consumed flag. */
    val onBack = Signal()
}

/**
 * A toast drawn on the main screen; shown here as an Android toast.
 */
class ScreenToast(private val context: Context, val text: String) {
    fun start() {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}

/**
 * The view the landscape is drawn into. [onTouch] dispatches each touch's MotionEvent.
 */
class StageView(context: Context) : View(context) {
    val onTouch = Signal()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouch.dispatch(event)
        return true
    }
}

class LandscapeLoader {
    /** The task of the last load. */
    var task: Task? = null
        private set
    var isFromIntent = false
        private set

    fun load(task: Task, isFromIntent: Boolean) {
        this.task = task
        this.isFromIntent = isFromIntent
        task.start()
    }
}
