/*
 * Contract for parsing a response read from a stream; parsing may throw IOException.
 */
package loading

import android.net.Uri
import java.io.IOException
import upstream.SourceInputStream

interface ResponseParser {
    @Throws(IOException::class)
    fun parse(uri: Uri, input: SourceInputStream): Any?
}
