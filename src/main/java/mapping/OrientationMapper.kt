/*
 * Maps each of the four Flutter DeviceOrientation values to the camelCase string sent over the
 * platform channel, for example LANDSCAPE_LEFT to "landscapeLeft". The when has no else branch, so
 * every enum constant must be listed.
 */
package mapping

import io.flutter.embedding.engine.systemchannels.PlatformChannel.DeviceOrientation

object OrientationMapper {
    /** The Dart enum name of the orientation. */
    fun toChannelValue(orientation: DeviceOrientation): String = when (orientation) {
        DeviceOrientation.PORTRAIT_UP -> "portraitUp"
        DeviceOrientation.PORTRAIT_DOWN -> "portraitDown"
        DeviceOrientation.LANDSCAPE_LEFT -> "landscapeLeft"
        DeviceOrientation.LANDSCAPE_RIGHT -> "landscapeRight"
    }
}
