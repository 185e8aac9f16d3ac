/*
 * Builds a GetRecordingIdentities from id, name and a nullable collectionId, passed positionally;
 * the stateless object is reusable.
 */
package database

import kotlin.jvm.functions.Function3

internal object RecordingQueriesGetRecordingIdentitiesClosure2 : Function3<Int, String, Long?, GetRecordingIdentities> {
  override fun invoke(
    id: Int,
    name: String,
    collectionId: Long?,
  ): GetRecordingIdentities = GetRecordingIdentities(
      id,
      name,
      collectionId,
    )
}
