/*
 * Pairs one recording id with one label id, linking the two.
 */
package database

data class RecordingLabel(
    val recording_id: Long,
    val label_id: Long
)
