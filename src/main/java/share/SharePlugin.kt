/*
 * Holds the application Context and hands it back through context().
 */
package share

import android.content.Context

class SharePlugin(private val appContext: Context) {
    fun context(): Context = appContext
}
