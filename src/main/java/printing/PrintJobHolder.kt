/*
 * Pairs a nullable PrintJob with a listener that takes the holder, a success flag and an optional
 * error.
 */
package printing

import android.print.PrintJob

class PrintJobHolder(val listener: PrintJobListener) {
    var printJob: PrintJob? = null
}

fun interface PrintJobListener {
    fun onDone(holder: PrintJobHolder, success: Boolean, error: String?)
}
