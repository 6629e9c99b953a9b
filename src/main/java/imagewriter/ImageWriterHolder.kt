/*
 * Holds an optional ImageWriter together with an atomic closed flag that starts out false.
 */
package imagewriter

import android.media.ImageWriter
import java.util.concurrent.atomic.AtomicBoolean

class ImageWriterHolder(var writer: ImageWriter? = null) {
    val closed = AtomicBoolean()
}
