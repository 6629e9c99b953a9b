package capture

import androidx.lifecycle.SavedStateHandle
import core.CapturedImage
import core.ImageSaveCallback
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

class PendingCaptureListener(val savedStateHandle: SavedStateHandle?)

class ImageCaptureHolder(val session: ImageCaptureSession)

class ImageCaptureSession(val pipeline: ImageCapturePipeline, val finalResult: FinalResult) {
    var closed = false
    var captureFinished = false

    fun finishImageCapture() {
        captureFinished = true
    }

    /** The capture's final result; its future completes when the result arrives. */
    class FinalResult(val future: CompletableFuture<Any?>)
}

class ImageCapturePipeline(val executor: Executor, var callback: ImageSaveCallback?)

class ImageCaptureRegistry {
    val sessions: MutableList<ImageCaptureSession> = ArrayList()
}

/** Hands a captured image to the pipeline's callback; without one, the image is closed. */
class ResultDispatchTask(private val pipeline: ImageCapturePipeline, private val image: CapturedImage) : Runnable {
    override fun run() {
        pipeline.callback?.onCaptureSuccess(image) ?: image.close()
    }
}
