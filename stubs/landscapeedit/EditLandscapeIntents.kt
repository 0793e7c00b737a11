// Stand-in for the landscape editor's entry point: the intent that opens its activity.
package landscapeedit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object EditLandscapeIntents {
    /**
     * Opens the landscape at [landscapeUri] in this app's editor, with [extras] such as "EXTRA_SCREEN".
     */
    @JvmStatic
    fun create(context: Context, landscapeUri: Uri, extras: Bundle): Intent {
        return Intent("yo.app.EDIT_LANDSCAPE", landscapeUri).setPackage(context.packageName).putExtras(extras)
    }
}
