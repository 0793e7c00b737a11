/*
 * Builds its children in init, spinner first and text after, in one vertically centred horizontal
 * row; setText only updates that text view and never touches the spinner.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A spinner with a line of text beside it.
 */
class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(ProgressBar(context))
        addView(textView)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
