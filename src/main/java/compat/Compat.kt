/*
 * Wraps CameraManager so that reading the camera id list turns the platform's
 * CameraAccessException into CameraAccessFailure, keeping the original exception as the cause.
 */
package compat

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager

open class CameraAccessFailure(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/**
 * Open, so a subclass can replace getCameraIdList.
 */
open class CameraManagerWrapper(private val manager: CameraManager) {
    open fun getCameraIdList(): Array<String> = try {
        manager.cameraIdList
    } catch (e: CameraAccessException) {
        throw CameraAccessFailure(e.message, e)
    }
}
