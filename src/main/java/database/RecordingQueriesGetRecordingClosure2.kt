/*
 * Converts 21 positional column values into a Recording by handing them, in the same order and
 * without any conversion, to the Recording constructor. The object keeps no fields, so repeated
 * calls need no setup.
 */
package database

import kotlin.jvm.functions.Function21
import kotlinx.datetime.LocalDateTime

internal object RecordingQueriesGetRecordingClosure2 : Function21<Int, String, String, Double, LocalDateTime, ByteArray?, String, Long, String, String?, Long, Boolean, Long?, Boolean, String?, String?, Boolean, String?, Long?, Long?, String?, Recording> {
  /**
   * Only position links each parameter to a Recording field, so String neighbours such as
   * sharedWith, hubspotId and folder must keep their order; nullable values are passed on as null.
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
