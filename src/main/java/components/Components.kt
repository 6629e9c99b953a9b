/*
 * Holds an Android Context and declares a no-argument ClickAction functional interface.
 */
package components

import android.content.Context

class ContextComponent(val context: Context)

fun interface ClickAction {
    fun invoke()
}
