package com.peldedex.zentetro.data.local.sqldelight.database.adapters

import app.cash.sqldelight.ColumnAdapter
import com.aallam.openai.api.core.Role
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/** Recording ids are Int in the app and INTEGER (Long) in SQLite. */
val idAdapter = object : ColumnAdapter<Int, Long> {
    // toInt keeps only the low 32 bits. A stored value outside Int range decodes to a different
    // number instead of failing.
    override fun decode(databaseValue: Long): Int = databaseValue.toInt()

    override fun encode(value: Int): Long = value.toLong()
}

/**
 * Stores a local date-time as epoch milliseconds in the system time zone, so stored values sort
 * in time order and compare with other epoch-millisecond columns.
 */
val localDateTimeAdapter = object : ColumnAdapter<LocalDateTime, Long> {
    // Both directions use the zone current at call time. If the zone changes between write and
    // read, the decoded date-time shifts by the offset difference.
    override fun decode(databaseValue: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(databaseValue).toLocalDateTime(TimeZone.currentSystemDefault())

    override fun encode(value: LocalDateTime): Long =
        value.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
}

/** Stores an instant as its ISO-8601 text. */
val instantAdapter = object : ColumnAdapter<Instant, String> {
    // Throws on text that is not an ISO instant; text from encode always parses back.
    override fun decode(databaseValue: String): Instant = Instant.parse(databaseValue)

    override fun encode(value: Instant): String = value.toString()
}

/** Stores a chat role by its name ("user", "assistant", ...). */
val chatRoleAdapter = object : ColumnAdapter<Role, String> {
    override fun decode(databaseValue: String): Role = Role(databaseValue)

    override fun encode(value: Role): String = value.role
}
