/*
 * Declares an activity that adds nothing to the platform base class.
 */
package kaasdasdaspil.circasdasdularlayoutmanager

import android.app.Activity

class ViewActivity : Activity()
