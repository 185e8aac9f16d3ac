/*
 * Builds a GetSummaryPreviews value from a Long and a String, acting as a two-argument constructor
 * reference for row mapping.
 */
package database

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal object RecordingInsightQueriesGetSummaryPreviewsClosure2 : FunctionReferenceImpl(2, GetSummaryPreviews::class.java, "<init>", "<init>(JLjava/lang/String;)V", 0), Function2<Long, String, Any?> {
  override fun invoke(p1: Long, p2: String): GetSummaryPreviews = GetSummaryPreviews(
    p1,
    p2
  )
}
