/*
 * Immutable shared-recording row; data-class equality compares all seven fields.
 */
package database

data class SharedRecording(
    val recordingId: String,
    val organizationId: String,
    val displayName: String,
    val transcriptPreview: String?,
    val sharedByDisplayName: String?,
    val sharedAt: Long,
    val audioPlaybackAllowed: Long,
)
