/*
 * Records the most recent error passed to reportError. Until the first report, errorType stays -1
 * and the other two fields stay null, and each later call overwrites all three.
 */
package codec

class MediaEncoder {
    var errorType = -1
    var errorMessage: String? = null
    var errorCause: Throwable? = null

    fun reportError(type: Int, message: String?, cause: Throwable?) {
        errorType = type
        errorMessage = message
        errorCause = cause
    }
}
