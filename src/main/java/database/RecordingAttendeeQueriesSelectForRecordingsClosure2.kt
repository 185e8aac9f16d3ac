/*
 * Acts as a reference to the RecordingAttendee constructor, so a query can turn one row's eight
 * values into an attendee.
 */
package database

import kotlin.jvm.functions.Function8
import kotlin.jvm.internal.FunctionReferenceImpl

internal object RecordingAttendeeQueriesSelectForRecordingsClosure2 : FunctionReferenceImpl(8, RecordingAttendee::class.java, "<init>", "<init>(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;ZJLjava/lang/String;J)V", 0), Function8<Long, String, String?, String, Boolean, Long, String?, Long, Any?> {
  /**
   * Positional arguments go straight through, so p1 to p8 must match the constructor's parameter
   * order.
   */
  override fun invoke(p1: Long, p2: String, p3: String?, p4: String, p5: Boolean, p6: Long, p7: String?,
      p8: Long): RecordingAttendee = RecordingAttendee(
    p1,
    p2,
    p3,
    p4,
    p5,
    p6,
    p7,
    p8
  )
}
