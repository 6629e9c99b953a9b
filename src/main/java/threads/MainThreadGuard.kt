/*
 * Throws IllegalStateException on any thread whose looper is not the main looper, including
 * threads with no looper.
 */
package threads

import android.os.Looper

object MainThreadGuard {
    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
