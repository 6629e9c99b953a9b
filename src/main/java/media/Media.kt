/*
 * Media constants, a parse error with a factory for malformed input, and an empty track set.
 */
package media

import java.io.IOException
import java.util.UUID

object MediaConstants {
    @JvmField
    val UUID_NIL = UUID(0L, 0L)
}

class ParseError(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        fun malformed(message: String?, cause: Throwable?): ParseError = ParseError(message, cause)
    }
}

class TrackSet
