/*
 * Capture session types: handles, an error reporter with a single surface-reset error code, result
 * callbacks and attach flags.
 */
package session

interface SessionHandle

class CaptureSessionInfo

enum class SessionErrorCode { SESSION_ERROR_SURFACE_NEEDS_RESET }

interface ErrorReporter {
    fun reportError(info: CaptureSessionInfo, code: SessionErrorCode)
}

fun interface ResultCallback {
    fun onResult(value: Any?)
}

class UseCaseAttachInfo {
    var active = false
    var attached = false
}
