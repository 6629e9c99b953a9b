/*
 * Immutable camera state snapshot: texture id, width, height, orientations, crop handling, torch
 * state, camera count and camera direction.
 */
package model

data class CameraStateSnapshot(
    val textureId: Long,
    val width: Double,
    val height: Double,
    val naturalDeviceOrientation: String,
    val handlesCropAndRotation: Boolean,
    val sensorOrientation: Int,
    val currentTorchState: Int,
    val numberOfCameras: Int,
    val cameraDirection: Int
)
