package upstream

import java.io.FilterInputStream
import java.io.InputStream

/** The stream a loader reads a response from. */
open class SourceInputStream(source: InputStream) : FilterInputStream(source)
