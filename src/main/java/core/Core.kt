/*
 * Declares shared camera types: camera id entries, a session holder that groups capture state with
 * a finisher, an optional HandlerThread and an executor, and the image capture callbacks.
 * CaptureState offers one lock object beside its mutable lists and sequence counter. Those lists
 * are plain ArrayLists that do no synchronization of their own.
 */
package core

import android.graphics.Bitmap
import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

data class CameraInfoEntry(val cameraIds: List<String>, val extra: Any?)

/**
 * Wraps a cause only; Exception(cause) takes its message from the cause's toString.
 */
class CameraListError(cause: Throwable) : Exception(cause)

interface ResourceHolder {
    fun release()
}

class CameraSessionHolder(val components: SessionComponents, val handlerThread: HandlerThread?, val executor: Executor)

class SessionComponents(val captureState: CaptureState, val finisher: SessionFinisher)

fun interface SessionFinisher {
    fun finish()
}

class CaptureState {
    val lock = Any()
    val outputs = ArrayList<Any>()
    val inputs = ArrayList<Any>()
    val completedRequests = ArrayList<Any>()
    val pendingRequests = ArrayList<Any>()
    var sequence = 0
}

/**
 * Passes execute straight to the wrapped ExecutorService; execute does not take the lock.
 */
class ExecutorServiceHolder(val service: ExecutorService) : Executor {
    val lock = Any()

    override fun execute(command: Runnable) = service.execute(command)
}

interface CapturedImage {
    fun close()
}

class ImageCaptureError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** Receives the outcome of an image capture; its caller hands an implementation in. */
interface ImageSaveCallback {
    /**
     * By default it closes the image, so an implementer that ignores success still releases it.
     */
    fun onCaptureSuccess(image: CapturedImage) {
        image.close()
    }

    fun onPostviewBitmapAvailable(bitmap: Bitmap)
    fun onImageSaved(result: ImageSavedResult)
    fun onError(error: ImageCaptureError?)
}

class ImageSavedResult

class PreviewSurfaceHandler2

class SurfaceRequestEntry

interface SurfaceRequestHandler {
    fun handleRequest(request: SurfaceRequestEntry)
}
