/*
 * Enumerates four constraint kinds, from dynamic range to image format.
 */
package constraints

enum class ConstraintType { DYNAMIC_RANGE, FPS_RANGE, VIDEO_STABILIZATION, IMAGE_FORMAT }
