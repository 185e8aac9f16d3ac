/*
 * Builds one Recording from 21 column values by passing each argument, unchanged and in the same
 * order, to the Recording constructor. The object holds no state, so its single instance can be
 * shared across calls.
 */
package database

import kotlin.jvm.functions.Function21
import kotlinx.datetime.LocalDateTime

internal object RecordingQueriesGetAllRecordingsClosure2 : Function21<Int, String, String, Double, LocalDateTime, ByteArray?, String, Long, String, String?, Long, Boolean, Long?, Boolean, String?, String?, Boolean, String?, Long?, Long?, String?, Recording> {
  /**
   * Arguments reach Recording by position only, so reordering the same-typed neighbours (name,
   * fileName and transcript are all String) would compile but swap fields; a null audio or
   * syncedAt passes through as null.
   */
  override fun invoke(
    id: Int,
    name: String,
    fileName: String,
    durationSeconds: Double,
    createdAt: LocalDateTime,
    audio: ByteArray?,
    transcript: String,
    updatedAt: Long,
    organizationId: String,
    deviceId: String?,
    size: Long,
    synced: Boolean,
    syncedAt: Long?,
    shared: Boolean,
    sharedWith: String?,
    hubspotId: String?,
    pinned: Boolean,
    folder: String?,
    collectionId: Long?,
    sequence: Long?,
    mobileNote: String?,
  ): Recording = Recording(
      id,
      name,
      fileName,
      durationSeconds,
      createdAt,
      audio,
      transcript,
      updatedAt,
      organizationId,
      deviceId,
      size,
      synced,
      syncedAt,
      shared,
      sharedWith,
      hubspotId,
      pinned,
      folder,
      collectionId,
      sequence,
      mobileNote,
    )
}
