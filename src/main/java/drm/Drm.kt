/*
 * Declares an empty dispatcher class and an IOException subtype carrying message and cause.
 */
package drm

import java.io.IOException

class DrmEventDispatcher

open class DrmSessionError(msg: String?, cause: Throwable?) : IOException(msg, cause)
