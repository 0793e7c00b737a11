// Stand-in for the landscape editor's screen: it takes the editor intent and opens blank.
package landscapeedit

import android.app.Activity

class EditLandscapeActivity : Activity()
