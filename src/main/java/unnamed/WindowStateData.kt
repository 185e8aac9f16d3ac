/*
 * Holds a window's position, size and zoom as a serializable record.
 */
package unnamed

import kotlinx.serialization.Serializable

/**
 * Fields absent from decoded data take these default values instead.
 */
@Serializable
internal data class WindowStateData(
    val x: Int = -1,
    val y: Int = -1,
    val width: Int = 1280,
    val height: Int = 720,
    val zoomLevel: Float = 1.0f,
)
