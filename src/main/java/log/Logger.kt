/*
 * Thin wrappers over android.util.Log for debug messages and for warnings that carry a throwable.
 */
package log

import android.util.Log

object Logger {
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun warn(tag: String, msg: String, t: Throwable?) {
        Log.w(tag, msg, t)
    }
}
