/*
 * Pairs an integer kind with the Android Context it was created with.
 */
package callbacks

import android.content.Context

class ContextCallback(val kind: Int, val context: Context)
