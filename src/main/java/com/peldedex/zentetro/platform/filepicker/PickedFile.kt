package com.peldedex.zentetro.platform.filepicker

/**
 * The duration of -1.0 means the file has not been measured yet.
 */
data class PickedFile(
    val name: String,
    val path: String,
    val mimeType: String?,
    val size: Long,
    val duration: Double // Duration in seconds, -1 if not audio or unknown
)
