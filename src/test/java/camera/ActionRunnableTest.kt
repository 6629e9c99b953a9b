/*
 * Exercises ActionRunnable, which takes a numeric kind, a receiver and a payload and carries out
 * one action per kind when run. Each test builds a receiver and payload from real or fake types,
 * runs one or more kinds, then checks the receiver's state or the shared calls list. The fakes
 * append tagged entries to calls in the order they are invoked, so assertions compare exact
 * sequences. Robolectric supplies the application, a shadowed camera manager, activities and
 * looper threads so platform types work without a device. Helpers build completer and future
 * pairs, camera session holders, print holders and image capture holders whose executor runs tasks
 * inline.
 */
package camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.hardware.camera2.TotalCaptureResult
import android.os.HandlerThread
import android.print.PrintJob
import android.print.PrintJobInfo
import android.print.PrintManager
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import capture.ImageCaptureHolder
import capture.ImageCapturePipeline
import capture.ImageCaptureRegistry
import capture.ImageCaptureSession
import compat.CameraAccessFailure
import compat.CameraManagerWrapper
import construct.UnsafeInstantiator
import core.CameraInfoEntry
import core.CameraListError
import core.CameraSessionHolder
import core.CaptureState
import core.CapturedImage
import core.ExecutorServiceHolder
import core.ImageCaptureError
import core.ImageSaveCallback
import core.ImageSavedResult
import core.PreviewSurfaceHandler2
import core.ResourceHolder
import core.SessionComponents
import core.SurfaceRequestEntry
import host.ActivityFinishFlag
import imagewriter.ImageWriterHolder
import io.flutter.embedding.engine.systemchannels.PlatformChannel.DeviceOrientation
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import model.CameraStateSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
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
import session.UseCaseAttachInfo

/**
 * The Robolectric runner is what lets SurfaceTexture, Bitmap, CameraManager and PrintJobInfo be
 * created and used on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ActionRunnableTest {
    /**
     * Backs the camera controller, the camera manager system service and the barcode scanner
     * handler used below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 creates a new test instance per test method, so this list starts empty in every
     * test.
     */
    private val calls = ArrayList<List<Any?>>()

    /**
     * Calls run() directly rather than posting it, so the action finishes on the test thread
     * before the next assertion.
     */
    private fun run(kind: Int, receiver: Any?, payload: Any?) = ActionRunnable(kind, receiver, payload).run()

    /** Records what Dart code would receive. */
    private inner class Reply : MethodChannel.Result, EventChannel.EventSink {
        // Reply implements both the method result and the event sink interfaces, so one fake
        // serves kinds that answer a call and kinds that stream events.
        override fun success(result: Any?) {
            calls.add(listOf("success", result))
        }

        // Keeps code, message and details in order, so an assertion checks all three and the null
        // details too.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            calls.add(listOf("error", errorCode, errorMessage, errorDetails))
        }
    }

    /**
     * Tags each callback by name so tests can tell capture, postview, save and error deliveries
     * apart; errors here are two-element entries, unlike Reply's four-element ones.
     */
    private inner class SaveCallback : ImageSaveCallback {
        override fun onCaptureSuccess(image: CapturedImage) {
            calls.add(listOf("captured", image))
        }

        override fun onPostviewBitmapAvailable(bitmap: Bitmap) {
            calls.add(listOf("postview", bitmap))
        }

        override fun onImageSaved(result: ImageSavedResult) {
            calls.add(listOf("saved", result))
        }

        override fun onError(error: ImageCaptureError?) {
            calls.add(listOf("error", error))
        }
    }

    /**
     * Being both a ResourceHolder and a CapturedImage lets one object be released by kinds 6 and
     * 10 or be closed by kind 22 when a session is already closed.
     */
    private inner class Resource(val name: String) : ResourceHolder, CapturedImage {
        override fun release() {
            calls.add(listOf("release", name))
        }

        override fun close() {
            calls.add(listOf("close", name))
        }
    }

    @Test
    fun fulfilledCaptureListenersRemoved() {
        // The result's contents do not matter, since the fake listeners decide matching on their
        // own.
        val result = UnsafeInstantiator.INSTANCE.instantiate(TotalCaptureResult::class.java)
        val fulfilled = object : PendingCaptureListener {
            override fun matches(result: TotalCaptureResult) = true
        }
        val waiting = object : PendingCaptureListener {
            override fun matches(result: TotalCaptureResult) = false
        }
        val tracker = CaptureRequestTracker()
        tracker.pendingListeners.addAll(listOf(fulfilled, waiting))
        // Kind 0 is expected to drop the listener whose matches returns true and keep the one
        // returning false.
        run(0, tracker, result)
        // Equality against setOf holds only if pendingListeners is itself a Set containing just
        // the waiting listener.
        assertEquals(setOf(waiting), tracker.pendingListeners)
    }

    @Test
    fun surfaceResetErrorReported() {
        val info = CaptureSessionInfo()
        run(1, object : ErrorReporter {
            override fun reportError(info: CaptureSessionInfo, code: SessionErrorCode) {
                calls.add(listOf(info, code))
            }
        }, info)
        // Expects exactly one report, with the same info instance and the surface-needs-reset
        // code.
        assertEquals(listOf(listOf(info, SessionErrorCode.SESSION_ERROR_SURFACE_NEEDS_RESET)), calls)
    }

    @Test
    fun surfaceAndTextureReleased() {
        // Overrides release to record it and still calls super so the native texture is freed.
        val texture = object : SurfaceTexture(0) {
            override fun release() {
                calls.add(listOf("texture released"))
                super.release()
            }
        }
        val surface = Surface(texture)
        // Kind 2 takes the surface as receiver and its texture as payload; both must end up
        // released.
        run(2, surface, texture)
        assertFalse(surface.isValid)
        assertEquals(listOf(listOf("texture released")), calls)
    }

    @Test
    fun useCaseMadeInactive() {
        val registry = Registry()
        // Comparing keys as a list later relies on useCases keeping this insertion order.
        for ((name, attached) in listOf("preview" to true, "capture" to false, "video" to true)) {
            registry.useCases[name] = UseCaseAttachInfo().apply { active = true; this.attached = attached }
        }
        val manager = UseCaseManager(registry)
        // After the three runs, the unattached "capture" entry is gone, the attached "preview"
        // entry stays but is inactive, and only "video" is left in sessionUseCases; an unknown
        // name changes nothing and does not throw.
        run(3, manager, "capture")
        run(3, manager, "preview")
        run(3, manager, "unknown")
        assertEquals(listOf("preview", "video"), registry.useCases.keys.toList())
        assertFalse(registry.useCases["preview"]!!.active)
        assertEquals(listOf("video"), manager.sessionUseCases)
    }

    @Test
    fun cameraCommandSubmitted() {
        val controller = CameraCaptureController(app, 14)
        val command = object : CameraCommand {}
        // Kind 4 appends the command to the controller's submitted list.
        run(4, controller, command)
        assertEquals(listOf(command), controller.submitted)
    }

    @Test
    fun cameraListRefreshed() {
        val cameraManager = app.getSystemService(CameraManager::class.java)!!
        for (id in listOf("0", "1")) {
            // Registers two cameras with default characteristics so the id list read by kind 5 is
            // ["0", "1"].
            shadowOf(cameraManager).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics())
        }
        val source = CameraPresenceSource(CameraManagerWrapper(cameraManager))
        val (completer, future) = completer()
        // Kind 5 is expected to store one CameraInfoEntry per id, leave error null and complete
        // the future with that same list.
        run(5, source, completer)
        val expected = listOf(CameraInfoEntry(listOf("0"), null), CameraInfoEntry(listOf("1"), null))
        assertEquals(expected, source.cameras)
        assertNull(source.error)
        assertEquals(expected, future.get())
    }

    @Test
    fun cameraListAccessFailurePublished() {
        val failure = CameraAccessFailure("camera disabled")
        val source = CameraPresenceSource(object : CameraManagerWrapper(app.getSystemService(CameraManager::class.java)!!) {
            // Throwing from the id lookup drives the failure branch of kind 5.
            override fun getCameraIdList(): Array<String> = throw failure
        })
        val (completer, future) = completer()
        run(5, source, completer)
        assertNull(source.cameras)
        // On failure, cameras stays null and error is a CameraListError whose cause is the
        // original exception.
        assertSame(failure, (source.error as CameraListError).cause)
        val error = assertThrows(ExecutionException::class.java) { future.get() }
        // The future fails with the very same error object that was stored on the source.
        assertSame(source.error, error.cause)
    }

    @Test
    fun imageWriterClosed() {
        val holder = ImageWriterHolder()
        // Kind 6 releases the receiver and marks the writer holder closed.
        run(6, Resource("writer source"), holder)
        assertEquals(listOf(listOf("release", "writer source")), calls)
        assertTrue(holder.closed.get())
    }

    @Test
    fun activityFinished() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val flag = ActivityFinishFlag()
        // ObjectRef is Kotlin's box for captured mutable locals; here it holds the activity that
        // kind 7 should finish.
        run(7, kotlin.jvm.internal.Ref.ObjectRef<Activity?>().apply { element = activity }, flag)
        assertTrue(activity.isFinishing)
        assertTrue(flag.finishRequested)
        val unset = ActivityFinishFlag()
        // With the box left at its null default, kind 7 must not mark the flag.
        run(7, kotlin.jvm.internal.Ref.ObjectRef<Activity?>(), unset)
        assertFalse(unset.finishRequested)
    }

    @Test
    fun resultCallbacks() {
        val target = CallbackTarget()
        val handler = PreviewSurfaceHandler2()
        val callback = ResultCallback { calls.add(listOf(it)) }
        // Kinds 8 and 11 both hand the receiver itself to the callback, so the recorded entries
        // are the target and the handler.
        run(8, target, callback)
        run(11, handler, callback)
        assertEquals(listOf(listOf(target), listOf(handler)), calls)
    }

    /** A completer and the future it completes, as CallbackToFutureAdapter hands them out. */
    private fun completer(): Pair<CallbackToFutureAdapter.Completer<Any?>, Future<Any?>> {
        lateinit var completer: CallbackToFutureAdapter.Completer<Any?>
        // getFuture invokes the lambda before it returns, so completer is assigned by the next
        // line; the returned string is only a debug tag.
        val future = CallbackToFutureAdapter.getFuture { completer = it; "test" }
        return completer to future
    }

    private fun sessionHolder(thread: HandlerThread?, executor: Executor): CameraSessionHolder {
        // Puts one item in every collection and sets sequence to 9, so a reset by kind 9 is
        // visible.
        val state = CaptureState()
        state.outputs.add("out")
        state.inputs.add("in")
        state.completedRequests.add(1)
        state.pendingRequests.add(2)
        state.sequence = 9
        // The finished callback records "finished", letting the test check it runs once.
        return CameraSessionHolder(SessionComponents(state) { calls.add(listOf("finished")) }, thread, executor)
    }

    @Test
    fun captureSessionTornDown() {
        val thread = HandlerThread("camera").apply { start() }
        val executor = ExecutorServiceHolder(Executors.newSingleThreadExecutor())
        val holder = sessionHolder(thread, executor)
        val (completer, future) = completer()
        // Kind 9 is expected to clear the capture state, zero the sequence, run the finished
        // callback, shut down the executor, stop the handler thread and complete the future.
        run(9, holder, completer)
        val state = holder.components.captureState
        assertTrue(state.outputs.isEmpty() && state.inputs.isEmpty() && state.completedRequests.isEmpty() && state.pendingRequests.isEmpty())
        assertEquals(0, state.sequence)
        assertEquals(listOf(listOf("finished")), calls)
        assertTrue(executor.service.isShutdown)
        // Waits up to 5000 ms for the handler thread to exit before checking it has stopped.
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertTrue(future.isDone)

        val running = ExecutorServiceHolder(Executors.newSingleThreadExecutor())
        // With no handler thread the executor is expected to stay running.
        run(9, sessionHolder(null, running), completer().first)
        assertFalse(running.service.isShutdown)
        // Shuts the executor down here so its thread does not outlive the test.
        running.service.shutdown()
    }

    @Test
    fun resourcesReleased() {
        // Kind 10 releases the receiver, then the payload if it is not null, in that order.
        run(10, Resource("main"), Resource("other"))
        run(10, Resource("alone"), null)
        assertEquals(listOf(listOf("release", "main"), listOf("release", "other"), listOf("release", "alone")), calls)
    }

    @Test
    fun surfaceRequestHandled() {
        val entry = SurfaceRequestEntry()
        // Kind 12 passes the payload entry unchanged to the handler's handleRequest.
        run(12, object : core.SurfaceRequestHandler {
            override fun handleRequest(request: SurfaceRequestEntry) {
                calls.add(listOf(request))
            }
        }, entry)
        assertEquals(listOf(listOf(entry)), calls)
    }

    /**
     * isAccessible is set so a non-public PrintJob constructor can be called; the job carries a
     * PrintJobInfo in the requested state and no manager.
     */
    private fun printJob(state: Int): PrintJob = PrintJob::class.java
        .getDeclaredConstructor(PrintJobInfo::class.java, PrintManager::class.java)
        .apply { isAccessible = true }
        .newInstance(PrintJobInfo().apply { setState(state) }, null)

    /**
     * The callback's first argument is ignored; only the success flag and error text are recorded.
     */
    private fun printHolder(job: PrintJob?) = PrintJobHolder { _, success, error -> calls.add(listOf(success, error)) }.apply { printJob = job }

    @Test
    fun printJobStateReported() {
        val flags = booleanArrayOf(true, true, true)
        for (job in listOf(printJob(PrintJobInfo.STATE_COMPLETED), printJob(PrintJobInfo.STATE_CANCELED), null)) {
            // Re-arms the flag before every run, so each assertFalse shows that this run cleared
            // it.
            flags[0] = true
            run(13, printHolder(job), flags)
            assertFalse(flags[0])
        }
        // A completed job reports success, a canceled one reports failure with no text, and a
        // missing job reports failure with "Unable to print".
        assertEquals(listOf(listOf(true, null), listOf(false, null), listOf(false, "Unable to print")), calls)
    }

    @Test
    fun printFailureReported() {
        // Kind 14 reports the exception's message, with the success flag taken from the job state,
        // or false when no job is set.
        run(14, printHolder(printJob(PrintJobInfo.STATE_COMPLETED)), Exception("jammed"))
        run(14, printHolder(null), Exception("no job"))
        assertEquals(listOf(listOf(true, "jammed"), listOf(false, "no job")), calls)
    }

    @Test
    fun barcodeEventAndErrorToEventSink() {
        val holder = BarcodeEventHolder()
        // With no sink set, the event is dropped without throwing.
        run(15, holder, "dropped")
        holder.sink = Reply()
        run(15, holder, mapOf("rawValue" to "123"))
        // Kind 16 sends the string as an event-sink error with the barcode error code and null
        // details.
        run(16, holder, "bad frame")
        assertEquals(
            listOf(listOf("success", mapOf("rawValue" to "123")), listOf("error", "MOBILE_SCANNER_BARCODE_ERROR", "bad frame", null)),
            calls
        )
    }

    @Test
    fun orientationToEventSink() {
        val handler = OrientationStreamHandler()
        // Neither a sink nor an orientation is present here; the run must record nothing and not
        // throw.
        run(17, handler, "not an orientation")
        handler.sink = Reply()
        // The enum is expected to reach Dart as the camel-case string "landscapeLeft".
        run(17, handler, DeviceOrientation.LANDSCAPE_LEFT)
        assertEquals(listOf(listOf("success", "landscapeLeft")), calls)
    }

    @Test
    fun barcodeResultAndErrorToPendingResult() {
        val handler = BarcodeScannerHandler(app)
        handler.pendingResult = Reply()
        // Kind 18 answers the pending result with a map of name "barcode" and the payload as data,
        // then clears pendingResult.
        run(18, handler, listOf("123"))
        assertNull(handler.pendingResult)
        // With pendingResult already cleared, this second result goes nowhere.
        run(18, handler, listOf("dropped"))
        handler.pendingResult = Reply()
        // Kind 20 answers the pending result with an error and clears it, so the next error is
        // dropped.
        run(20, handler, "camera lost")
        assertNull(handler.pendingResult)
        run(20, handler, "dropped")
        assertEquals(
            listOf(
                listOf("success", mapOf("name" to "barcode", "data" to listOf("123"))),
                listOf("error", "MOBILE_SCANNER_BARCODE_ERROR", "camera lost", null)
            ),
            calls
        )
    }

    @Test
    fun cameraStateSnapshot() {
        // Kind 19 answers the Reply with a map built from the snapshot's fields.
        run(19, Reply(), CameraStateSnapshot(7L, 640.0, 480.0, "portraitUp", true, 90, 0, 2, 1))
        // single() fails if more than one reply was recorded.
        val map = calls.single()[1] as Map<*, *>
        assertEquals(
            listOf("textureId", "size", "naturalDeviceOrientation", "handlesCropAndRotation", "sensorOrientation", "currentTorchState", "numberOfCameras", "cameraDirection"),
            map.keys.toList()
        )
        assertEquals(listOf(7L, mapOf("width" to 640.0, "height" to 480.0), "portraitUp", true, 90, 0, 2, 1), map.values.toList())
    }

    @Test
    fun startExceptionToErrorCode() {
        // Kind 21 takes the exception as receiver and the reply as payload; any exception type not
        // listed falls through to the generic code.
        for (e in listOf(AlreadyStartedException(), CameraOpenException(), NoCameraException(), IllegalStateException())) run(21, e, Reply())
        assertEquals(
            listOf(
                listOf("error", "MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null),
                listOf("error", "MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null),
                listOf("error", "MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null),
                listOf("error", "MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)
            ),
            calls
        )
    }

    private fun captureHolder(done: Boolean = true, closed: Boolean = false, callback: ImageSaveCallback? = SaveCallback()): ImageCaptureHolder {
        val future = CompletableFuture<Any?>()
        // When done is false the final-result future is left incomplete, which kind 22 treats as
        // out of order.
        if (done) future.complete("final")
        // The inline executor makes callbacks fire during run, so calls can be checked right
        // after.
        val session = ImageCaptureSession(ImageCapturePipeline(Executor { it.run() }, callback), ImageCaptureSession.FinalResult(future))
        session.closed = closed
        return ImageCaptureHolder(session)
    }

    @Test
    fun imageCaptured() {
        val holder = captureHolder()
        val image = Resource("image")
        // A normal capture delivers the image to the callback and marks the session finished.
        run(22, holder, image)
        assertTrue(holder.session.captureFinished)
        // On a closed session the image is closed instead of delivered.
        run(22, captureHolder(closed = true), image)
        assertEquals(listOf(listOf("captured", image), listOf("close", "image")), calls)
        val early = assertThrows(IllegalStateException::class.java) { run(22, captureHolder(done = false), image) }
        assertEquals("onImageCaptured() must be called before onFinalResult()", early.message)

        var offMain: Throwable? = null
        // Running from a second thread is expected to fail with IllegalStateException.
        Thread { offMain = runCatching { run(22, captureHolder(), image) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(offMain is IllegalStateException)
    }

    @Test
    fun imageSaved() {
        val result = ImageSavedResult()
        val holder = captureHolder()
        run(23, holder, result)
        // A closed session drops the saved result, so only one "saved" entry appears.
        run(23, captureHolder(closed = true), result)
        assertTrue(holder.session.captureFinished)
        assertEquals(listOf(listOf("saved", result)), calls)
        // Kind 28 on the pipeline throws NullPointerException for a null result and also when the
        // pipeline has no callback.
        assertThrows(NullPointerException::class.java) { run(28, holder.session.pipeline, null) }
        assertThrows(NullPointerException::class.java) { run(28, captureHolder(callback = null).session.pipeline, result) }
    }

    @Test
    fun postviewBitmap() {
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        val holder = captureHolder(done = false)
        // The postview bitmap is delivered even before the final result and does not mark the
        // capture finished.
        run(24, holder, bitmap)
        run(24, captureHolder(closed = true), bitmap)
        // Kind 27 on a pipeline without a callback does nothing and does not throw.
        run(27, captureHolder(callback = null).session.pipeline, bitmap)
        assertFalse(holder.session.captureFinished)
        assertEquals(listOf(listOf("postview", bitmap)), calls)
    }

    @Test
    fun captureError() {
        val error = ImageCaptureError("lens covered")
        val holder = captureHolder()
        run(25, holder, error)
        run(25, captureHolder(closed = true), error)
        // Kind 29 delivers a null error to onError directly through the pipeline.
        run(29, holder.session.pipeline, null)
        assertTrue(holder.session.captureFinished)
        assertEquals(listOf(listOf("error", error), listOf("error", null)), calls)
        // Kind -1 on a pipeline without a callback throws with the message checked below.
        val noCallback = assertThrows(IllegalStateException::class.java) { run(-1, captureHolder(callback = null).session.pipeline, error) }
        assertEquals("One and only one callback is allowed.", noCallback.message)
    }

    @Test
    fun captureSessionRemoved() {
        val registry = ImageCaptureRegistry()
        val (kept, removed) = listOf(captureHolder().session, captureHolder().session)
        registry.sessions.addAll(listOf(kept, removed))
        // Kind 26 removes only the given session, leaving the other in place.
        run(26, registry, removed)
        assertEquals(listOf(kept), registry.sessions)
    }
}
