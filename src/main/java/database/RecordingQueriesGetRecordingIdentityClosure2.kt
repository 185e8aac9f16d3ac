/*
 * Wraps id, name and a nullable collectionId into a GetRecordingIdentity, in order; keeps no state
 * between calls.
 */
package database

import kotlin.jvm.functions.Function3

internal object RecordingQueriesGetRecordingIdentityClosure2 : Function3<Int, String, Long?, GetRecordingIdentity> {
  override fun invoke(
    id: Int,
    name: String,
    collectionId: Long?,
  ): GetRecordingIdentity = GetRecordingIdentity(
      id,
      name,
      collectionId,
    )
}
