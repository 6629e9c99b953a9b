/*
 * Holds Flutter channel endpoints: a method call result waiting for its reply and event sinks that
 * stay null until assigned. It also declares three exception types, one for an already-started
 * state and two for camera problems.
 */
package scanner

import android.content.Context
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class BarcodeScannerHandler(val context: Context) {
    /** The Flutter call still waiting for an answer. */
    var pendingResult: MethodChannel.Result? = null
}

class BarcodeEventHolder {
    var sink: EventChannel.EventSink? = null
}

class OrientationStreamHandler {
    var sink: EventChannel.EventSink? = null
}

class AlreadyStartedException : Exception()

class CameraOpenException : Exception()

class NoCameraException : Exception()
