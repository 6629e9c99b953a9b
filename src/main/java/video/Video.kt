package video

import android.media.MediaMuxer
import java.io.File

class OutputOptions(val data: Data) {
    class Data(val file: File)
}

class VideoRecorder(var inProgressRecording: Recording, var muxer: MediaMuxer? = null) {
    class Recording(val isPersistent: Boolean)

    var stopError = 0

    /** The code the last recording finished with; null while none has. */
    var finishCode: Int? = null

    fun finish(code: Int) {
        finishCode = code
    }
}
