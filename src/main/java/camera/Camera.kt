package camera

import android.content.Context
import android.hardware.camera2.TotalCaptureResult
import android.util.Log
import collect.CompactMap
import compat.CameraManagerWrapper
import core.CameraInfoEntry
import session.UseCaseAttachInfo

/** Collects several values per name; created empty with its expected number of names. */
class MultimapBuilder(val expectedNames: Int) {
    var entries: CompactMap? = null
}

/** The use cases known to a camera, by name. */
class Registry {
    val useCases = LinkedHashMap<String, UseCaseAttachInfo>()
}

class UseCaseManager(val registry: Registry) {
    /** Names of the use cases the capture session runs: those both active and attached. */
    var sessionUseCases: List<String> = emptyList()

    fun log(message: String, error: Throwable?) {
        Log.d("UseCaseManager", message, error)
    }

    fun refresh() {
        sessionUseCases = registry.useCases.filterValues { it.active && it.attached }.keys.toList()
    }
}

interface CameraCommand

/** Runs camera commands in the order they are submitted. */
class CameraCaptureController(val context: Context, val kind: Int) {
    val submitted = ArrayList<CameraCommand>()

    fun submit(command: CameraCommand) {
        submitted.add(command)
    }
}

interface PendingCaptureListener {
    /** True once the result fulfils this listener. */
    fun matches(result: TotalCaptureResult): Boolean
}

class CaptureRequestTracker {
    val pendingListeners = HashSet<PendingCaptureListener>()
}

/** The cameras present, as last published: either a list or the error that stopped it. */
class CameraPresenceSource(val cameraManager: CameraManagerWrapper) {
    var cameras: List<CameraInfoEntry>? = null
    var error: Throwable? = null

    fun publish(cameras: List<CameraInfoEntry>?, error: Throwable?) {
        this.cameras = cameras
        this.error = error
    }
}

class CallbackTarget
