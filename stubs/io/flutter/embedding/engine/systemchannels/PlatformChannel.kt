// Stand-in for the Flutter embedding's PlatformChannel.DeviceOrientation.
package io.flutter.embedding.engine.systemchannels

class PlatformChannel {
    enum class DeviceOrientation { PORTRAIT_UP, PORTRAIT_DOWN, LANDSCAPE_LEFT, LANDSCAPE_RIGHT }
}
