/*
 * Runs one of many small tasks, chosen by the integer kind, on receiver and payload. Each branch
 * casts both values to the types that kind expects, so a mismatched pairing fails with
 * ClassCastException. The tasks cover capture-request bookkeeping, use-case state, camera list
 * refresh, releasing surfaces and other resources, print-job status, barcode scanner channel
 * replies, and image-capture callbacks. Kinds 22 to 25 run on the main thread, check the session
 * and then queue kind 27, 28 or 29 on the pipeline's executor, so the user callback runs there.
 * Any kind other than 0 to 28 takes the final else branch.
 */
package camera

import threads.MainThreadGuard
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.print.PrintJobInfo
import android.util.Log
import android.view.Surface
import io.flutter.embedding.engine.systemchannels.PlatformChannel
import io.flutter.plugin.common.MethodChannel
import java.util.Objects
import androidx.concurrent.futures.CallbackToFutureAdapter
import capture.ImageCaptureHolder
import capture.ImageCapturePipeline
import capture.ImageCaptureRegistry
import capture.ImageCaptureSession
import capture.ResultDispatchTask
import checks.Checks
import collect.Joiner
import collect.Lists
import collect.MapUtil
import compat.CameraAccessFailure
import core.CameraInfoEntry
import core.CameraListError
import core.CameraSessionHolder
import core.CapturedImage
import core.ExecutorServiceHolder
import core.ImageCaptureError
import core.ImageSaveCallback
import core.ImageSavedResult
import core.PreviewSurfaceHandler2
import core.ResourceHolder
import core.SurfaceRequestEntry
import core.SurfaceRequestHandler
import host.ActivityFinishFlag
import imagewriter.ImageWriterHolder
import mapping.OrientationMapper
import model.CameraStateSnapshot
import printing.PrintJobHolder
import scanner.AlreadyStartedException
import scanner.BarcodeEventHolder
import scanner.BarcodeScannerHandler
import scanner.CameraOpenException
import scanner.NoCameraException
import scanner.OrientationStreamHandler
import session.CaptureSessionInfo
import session.ErrorReporter
import session.ResultCallback
import session.SessionErrorCode
import tuple.KeyValuePair

/**
 * A [Runnable] whose work is selected by [kind]; [receiver] and [payload] are the two
 * objects that work operates on.
 */
class ActionRunnable(val kind: Int, val receiver: Any?, val payload: Any?) : Runnable {
    /**
     * Runs the action for this [kind].
     */
    override fun run() {
        // Every kind not listed, including 29 and any negative or larger value, falls to the else
        // branch, which treats receiver as an ImageCapturePipeline.
        when (kind) {
            0 -> {
                val tracker = receiver as CaptureRequestTracker
                // Matching listeners are collected first and removed after the loop rather than
                // inside it. With no pending listeners, payload is never cast.
                val fulfilled = HashSet<PendingCaptureListener>()
                val pending = tracker.pendingListeners
                for (listener in pending) {
                    if (listener.matches(payload as TotalCaptureResult)) {
                        fulfilled.add(listener)
                    }
                }
                // When no listener matched the result, pending is left untouched.
                if (fulfilled.isNotEmpty()) {
                    pending.removeAll(fulfilled)
                }
            }

            1 -> {
                val errorReporter = receiver as ErrorReporter
                val sessionInfo = payload as CaptureSessionInfo
                // The session is reported with the surface-needs-reset code.
                errorReporter.reportError(sessionInfo, SessionErrorCode.SESSION_ERROR_SURFACE_NEEDS_RESET)
            }

            2 -> {
                val surface = receiver as Surface
                val surfaceTexture = payload as SurfaceTexture
                // The Surface is released before the SurfaceTexture it was built on.
                surface.release()
                surfaceTexture.release()
            }

            3 -> {
                val useCaseManager = receiver as UseCaseManager
                val name = payload as String
                useCaseManager.log("Use case " + name + " INACTIVE", null)
                // A use case marked inactive keeps its entry while it is still attached; only an
                // inactive, detached use case is dropped from the map. For example, active=true
                // with attached=false becomes inactive and is removed.
                val states = useCaseManager.registry.useCases
                if (states.containsKey(name)) {
                    val state = states[name]
                    state!!.active = false
                    if (!state.attached) {
                        states.remove(name)
                    }
                }
                // refresh runs even when name was not in the map.
                useCaseManager.refresh()
            }

            4 -> {
                val controller = receiver as CameraCaptureController
                val command = payload as CameraCommand
                controller.submit(command)
            }

            5 -> {
                val source = receiver as CameraPresenceSource
                @Suppress("UNCHECKED_CAST")
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>
                try {
                    val manager = source.cameraManager
                    val cameraIds = manager.getCameraIdList()
                    val infos = ArrayList<CameraInfoEntry>(cameraIds.size)
                    var i = 0
                    // Each camera id becomes its own entry holding a one-element id list and a
                    // null second argument, so three ids give three entries.
                    while (i < cameraIds.size) {
                        val id = cameraIds[i]
                        val idList = Lists.fromArray(arrayOf(id))
                        infos.add(CameraInfoEntry(idList, null))
                        i++
                    }
                    Log.d(
                        "Camera2PresenceSrc",
                        "[FetchData] Refreshed camera list: " + Joiner.join(infos, null, null, null, null, 63)
                    )

                    // On success the list is published with a null error before the completer is set.
                    source.publish(infos, null)
                    completer.set(infos)
                } catch (e: CameraAccessFailure) {
                    Log.e(
                        "Camera2PresenceSrc",
                        "[FetchData] Failed to get camera list for refresh.",
                        e
                    )
                    // One CameraListError both accompanies the null published list and fails the
                    // future, so publishers and waiters see the same error.
                    val error = CameraListError(e)
                    source.publish(null, error)
                    completer.setException(error)
                }
            }

            6 -> {
                val resource = receiver as ResourceHolder
                val holder = payload as ImageWriterHolder
                resource.release()
                // The holder is marked closed before its writer is closed. A null writer is
                // skipped, but closed is still set.
                holder.closed.set(true)
                val writer = holder.writer
                if (writer != null) {
                    writer.close()
                }
            }

            7 -> {
                // The receiver is a reference cell whose element may be null. In that case nothing
                // finishes and the flag is left unset.
                val target = (receiver as kotlin.jvm.internal.Ref.ObjectRef<*>).element as Activity?
                if (target != null) {
                    target.finish()
                    val finishFlag = payload as ActivityFinishFlag
                    finishFlag.finishRequested = true
                }
            }

            8 -> {
                val target = receiver as CallbackTarget
                val callback = payload as ResultCallback
                // The callback receives the target itself, not a result value.
                callback.onResult(target)
            }

            9 -> {
                val sessionHolder = receiver as CameraSessionHolder
                @Suppress("UNCHECKED_CAST")
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>
                val components = sessionHolder.components
                val state = components.captureState
                // All four collections are emptied and the sequence is reset to zero inside one
                // block on the state lock, so the reset is not seen half-done by code that holds
                // that lock.
                synchronized(state.lock) {
                    state.outputs.clear()
                    state.inputs.clear()
                    state.completedRequests.clear()
                    state.pendingRequests.clear()
                    state.sequence = 0
                }

                // The completer is set only after the capture state is cleared, the finisher has
                // run and any handler thread has quit.
                components.finisher.finish()
                // Without a handler thread, the executor is left running and only the finisher
                // runs before completion.
                val handlerThread = sessionHolder.handlerThread
                if (handlerThread != null) {
                    val executorHolder = sessionHolder.executor
                    // The executor is shut down only when it is an ExecutorServiceHolder that is
                    // not already shut down; the check and shutdown share its lock.
                    if (executorHolder is ExecutorServiceHolder) {
                        synchronized(executorHolder.lock) {
                            if (!executorHolder.service.isShutdown) {
                                executorHolder.service.shutdown()
                            }
                        }
                    }
                    handlerThread.quit()
                }
                completer.set(null)
            }

            10 -> {
                val mainHolder = receiver as ResourceHolder
                // The second holder may be null, in which case only the first is released.
                val otherHolder = payload as ResourceHolder?
                mainHolder.release()
                otherHolder?.release()
            }

            11 -> {
                val handler = receiver as PreviewSurfaceHandler2
                val callback = payload as ResultCallback
                callback.onResult(handler)
            }

            12 -> {
                val surfaceHandler = receiver as SurfaceRequestHandler
                val request = payload as SurfaceRequestEntry
                surfaceHandler.handleRequest(request)
            }

            13 -> {
                val entry = receiver as PrintJobHolder
                val job = entry.printJob
                // A missing print job counts as failed, so it reports "Unable to print".
                val state = if (job == null) PrintJobInfo.STATE_FAILED else job.getInfo().getState()
                // flags is shared with the caller and only index 0 is touched.
                val flags = payload as BooleanArray
                val listener = entry.listener
                // flags[0] is cleared only for completed, failed and cancelled jobs; any other state
                // leaves it unchanged.
                if (state == PrintJobInfo.STATE_COMPLETED) {
                    listener.onDone(entry, true, null)
                    flags[0] = false
                } else if (state == PrintJobInfo.STATE_CANCELED) {
                    listener.onDone(entry, false, null)
                    flags[0] = false
                } else if (state == PrintJobInfo.STATE_FAILED) {
                    listener.onDone(entry, false, "Unable to print")
                    flags[0] = false
                }
            }

            14 -> {
                val entry = receiver as PrintJobHolder
                val job = entry.printJob
                // done is true only for an existing job that reports completed. The exception's
                // message, possibly null, is passed on as the error text.
                val done = job != null && job.isCompleted()
                val errorMessage = (payload as Exception).message
                entry.listener.onDone(entry, done, errorMessage)
            }

            15 -> {
                val holder = receiver as BarcodeEventHolder
                // With no sink attached, the event is dropped.
                val eventSink = holder.sink
                // The payload is forwarded unchanged as the event.
                eventSink?.success(payload)
            }

            16 -> {
                val holder = receiver as BarcodeEventHolder
                val eventSink = holder.sink
                // Here the payload must be a String, used as the error message.
                eventSink?.error("MOBILE_SCANNER_BARCODE_ERROR", payload as String, null)
            }

            17 -> {
                val handler = receiver as OrientationStreamHandler
                // With no sink, the orientation is neither cast nor sent.
                val sink = handler.sink
                if (sink != null) {
                    // The orientation is converted to its channel value before it is sent.
                    val orientation = payload as PlatformChannel.DeviceOrientation
                    sink.success(OrientationMapper.toChannelValue(orientation))
                }
            }

            18 -> {
                val handler = receiver as BarcodeScannerHandler
                // The pending result is answered at most once: it is cleared afterwards even when
                // it was already null, so a later reply finds nothing to answer.
                val result = handler.pendingResult
                if (result != null) {
                    // The reply has the shape {"name": "barcode", "data": payload}, where data may
                    // be null.
                    val successData = MapUtil.toMap(
                        KeyValuePair("name", "barcode"),
                        KeyValuePair("data", payload as List<*>?)
                    )
                    result.success(successData)
                }
                handler.pendingResult = null
            }

            19 -> {
                val result = receiver as MethodChannel.Result
                val state = payload as CameraStateSnapshot
                // The snapshot is flattened to a map, with width and height nested under "size",
                // for example {"textureId": 1, "size": {"width": 640, "height": 480}, ...}.
                result.success(
                    MapUtil.toMap(
                        KeyValuePair("textureId", state.textureId),
                        KeyValuePair(
                            "size",
                            MapUtil.toMap(
                                KeyValuePair("width", state.width),
                                KeyValuePair("height", state.height)
                            )
                        ),
                        KeyValuePair("naturalDeviceOrientation", state.naturalDeviceOrientation),
                        KeyValuePair("handlesCropAndRotation", state.handlesCropAndRotation),
                        KeyValuePair("sensorOrientation", state.sensorOrientation),
                        KeyValuePair("currentTorchState", state.currentTorchState),
                        KeyValuePair("numberOfCameras", state.numberOfCameras),
                        KeyValuePair("cameraDirection", state.cameraDirection)
                    )
                )
            }

            20 -> {
                val handler = receiver as BarcodeScannerHandler
                val result = handler.pendingResult
                // Like kind 18, this answers any pending result with an error using the payload
                // string, then clears it.
                result?.error("MOBILE_SCANNER_BARCODE_ERROR", payload as String, null)
                handler.pendingResult = null
            }

            21 -> {
                val e = receiver as Exception
                val result = payload as MethodChannel.Result
                // Three scanner exception types map to specific error codes; any other exception
                // gets the generic code.
                if (e is AlreadyStartedException) {
                    result.error(
                        "MOBILE_SCANNER_ALREADY_STARTED_ERROR",
                        "The scanner was already started.",
                        null
                    )
                } else if (e is CameraOpenException) {
                    result.error(
                        "MOBILE_SCANNER_CAMERA_ERROR",
                        "An error occurred when opening the camera.",
                        null
                    )
                } else if (e is NoCameraException) {
                    result.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null)
                } else {
                    result.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)
                }
            }

            22 -> {
                val session = (receiver as ImageCaptureHolder).session
                // Kinds 22 to 25 all require the main thread and do nothing useful on a closed
                // session.
                MainThreadGuard.assertMainThread()
                val image = payload as CapturedImage
                if (session.closed) {
                    // On a closed session the image is closed here, because nothing else will
                    // consume it.
                    image.close()
                } else {
                    // This state check requires that the session's finalResult future is already
                    // done before the image is handled.
                    Checks.checkState(
                        session.finalResult.future.isDone(),
                        "onImageCaptured() must be called before onFinalResult()"
                    )

                    // Capture is finished on the session before the image is handed to the
                    // pipeline executor.
                    session.finishImageCapture()
                    val pipeline = session.pipeline
                    pipeline.executor.execute(ResultDispatchTask(pipeline, image))
                }
            }

            23 -> {
                val session = (receiver as ImageCaptureHolder).session
                MainThreadGuard.assertMainThread()
                if (session.closed) {
                    return
                }

                Checks.checkState(
                    session.finalResult.future.isDone(),
                    "onImageCaptured() must be called before onFinalResult()"
                )

                session.finishImageCapture()
                val pipeline = session.pipeline
                // The saved result is passed to kind 28, which requires both it and the pipeline
                // callback to be non-null.
                pipeline.executor.execute(
                    ActionRunnable(
                        28, pipeline,
                        payload as ImageSavedResult?
                    )
                )
            }

            24 -> {
                val session = (receiver as ImageCaptureHolder).session
                MainThreadGuard.assertMainThread()
                if (session.closed) {
                    return
                }
                // Unlike kinds 22, 23 and 25, the postview bitmap path neither checks finalResult
                // nor finishes the capture, so it can arrive before the final result.
                val pipeline = session.pipeline
                pipeline.executor.execute(
                    ActionRunnable(27, pipeline, payload as Bitmap?)
                )
            }

            25 -> {
                val session = (receiver as ImageCaptureHolder).session
                MainThreadGuard.assertMainThread()
                if (session.closed) {
                    return
                }

                Checks.checkState(
                    session.finalResult.future.isDone(),
                    "onImageCaptured() must be called before onFinalResult()"
                )
                // Capture is finished before the error is queued, as on the success paths.
                session.finishImageCapture()

                val error = payload as ImageCaptureError?
                MainThreadGuard.assertMainThread()
                val pipeline = session.pipeline
                // Kind 29 is not listed, so it reaches the else branch, which delivers the error.
                pipeline.executor.execute(
                    ActionRunnable(29, pipeline, error)
                )
            }

            26 -> {
                val registry = receiver as ImageCaptureRegistry
                val session = payload as ImageCaptureSession
                // Removing a session that is not in the registry's collection has no effect.
                registry.sessions.remove(session)
            }

            27 -> {
                val pipeline = receiver as ImageCapturePipeline
                val callback: ImageSaveCallback? = pipeline.callback
                // With no callback, the bitmap is ignored and the payload is not cast.
                if (callback != null) {
                    val bitmap = payload as Bitmap
                    callback.onPostviewBitmapAvailable(bitmap)
                }
            }

            28 -> {
                val pipeline = receiver as ImageCapturePipeline
                val callback = pipeline.callback
                // Both the callback and the saved result must be present; a missing one throws
                // NullPointerException.
                Objects.requireNonNull(callback)
                val result = payload as ImageSavedResult?
                Objects.requireNonNull(result)
                callback!!.onImageSaved(result!!)
            }

            else -> {
                val pipeline = receiver as ImageCapturePipeline
                val callback = pipeline.callback
                // A missing callback throws IllegalStateException, while a null error is passed
                // through to onError.
                if (callback == null) {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                val error = payload as ImageCaptureError?
                callback.onError(error)
            }
        }
    }
}
