/*
 * Turns one row's six column values into a RecordingInsight, serving as a constructor reference
 * for the lookup by type, recording id and language.
 */
package database

import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.datetime.LocalDateTime

internal object RecordingInsightQueriesGetInsightByTypeAndRecordingIdAndLanguageClosure2 : FunctionReferenceImpl(6, RecordingInsight::class.java, "<init>", "<init>(JJLjava/lang/String;Ljava/lang/String;Lkotlinx/datetime/LocalDateTime;Ljava/lang/String;)V", 0), Function6<Long, Long, String, String, LocalDateTime, String?, Any?> {
  /**
   * Named arguments bind p1 to p6 in order; a null p6 gives an insight with no targetLanguage.
   */
  override fun invoke(
    p1: Long,
    p2: Long,
    p3: String,
    p4: String,
    p5: LocalDateTime,
    p6: String?,
  ): RecordingInsight = RecordingInsight(
    id = p1,
    localRecordingId = p2,
    insightType = p3,
    content = p4,
    createdAt = p5,
    targetLanguage = p6
  )
}
