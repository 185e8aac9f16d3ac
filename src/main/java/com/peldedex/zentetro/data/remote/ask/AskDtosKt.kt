/*
 * Maps the ask feature's wire DTOs and stored rows into domain models, with one extension function
 * per type. Nested objects go through their own mappers, so a meta's quota reuses the quota mapper
 * and each message source reuses the source mapper. A quota reset time that fails to parse becomes
 * null, while row times go through parseMillis and become 0. Only message rows can be rejected,
 * and they yield null.
 */
@file:JvmName("AskDtosKt")

package com.peldedex.zentetro.data.remote.ask

import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskMessageMeta
import com.peldedex.zentetro.domain.model.ask.AskMessageRole
import com.peldedex.zentetro.domain.model.ask.AskMessageStatus
import com.peldedex.zentetro.domain.model.ask.AskMeta
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskScope
import com.peldedex.zentetro.domain.model.ask.AskSource
import com.peldedex.zentetro.domain.model.ask.AskThread
import com.peldedex.zentetro.domain.model.ask.AskTimeRange

import io.github.aakira.napier.Napier

import kotlin.time.Instant

/**
 * A malformed or missing reset time becomes null instead of throwing, so the rest of the quota
 * still converts.
 */
fun QuotaDto.toDomain(): AskQuota =
    AskQuota(
        used = used,
        limit = limit,
        remaining = remaining,
        resetsAt = resetsAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
        plan = plan,
    )

/**
 * Unlike thread rows, the range gets no all-time fallback here, so a null scope passes null to
 * fromWire. Missing folder ids yield an empty set, and toSet collapses duplicates.
 */
fun AskMetaDto.toDomain(): AskMeta =
    AskMeta(
        threadId = threadId,
        userMessageId = userMessageId,
        assistantMessageId = assistantMessageId,
        replayed = replayed,
        range = AskTimeRange.fromWire(scope?.range),
        folderIds = scope?.folderIds.orEmpty().toSet(),
        notesInScope = notesInScope,
        notesRead = notesRead,
        truncated = truncated,
        skippedProcessing = skippedProcessing,
        quota = quota?.toDomain(),
    )

fun AskSourceDto.toDomain(): AskSource =
    AskSource(
        n = n,
        localRecordingId = localRecordingId,
        title = title,
        dateTime = dateTime,
        durationSec = durationSec,
    )

/**
 * Both timestamps go through parseMillis, so a malformed one becomes 0 and does not fail the row.
 */
fun AskThreadRow.toDomain(): AskThread =
    AskThread(
        id = id,
        title = title,
        // Rows without a scope default to all time across every folder.
        scope =
            AskScope(
                range = AskTimeRange.fromWire(scope?.range) ?: AskTimeRange.ALL_TIME,
                folderIds = scope?.folderIds.orEmpty().toSet(),
            ),
        origin = origin,
        originFolderId = originFolderId,
        createdAt = parseMillis(createdAt),
        updatedAt = parseMillis(updatedAt),
    )

fun AskMessageRow.toDomain(): AskMessage? {
    // Role matching is exact and case-sensitive, so "User" falls to the else branch.
    val parsedRole =
        when (role) {
            "user" -> AskMessageRole.USER
            "assistant" -> AskMessageRole.ASSISTANT
            // Rows with any other role are skipped.
            else -> return null
        }
    return AskMessage(
        id = id,
        threadId = threadId,
        role = parsedRole,
        content = content,
        sources = sources.map { it.toDomain() },
        // User rows get no meta.
        meta =
            if (parsedRole == AskMessageRole.USER) {
                null
            } else {
                // An assistant row with no stored meta keeps meta null.
                meta?.let {
                    // For example, if range is null but scope.range is set, the scope value is
                    // used. If both folderIds sources are null, the set is empty.
                    AskMessageMeta(
                        notesRead = it.notesRead,
                        notesInScope = it.notesInScope,
                        truncated = it.truncated,
                        // Prefer the flat fields, falling back to the nested `scope`.
                        range = AskTimeRange.fromWire(it.range ?: it.scope?.range),
                        folderIds = (it.folderIds ?: it.scope?.folderIds).orEmpty().toSet(),
                    )
                }
            },
        replyTo = replyTo,
        // Hydrated history rows are treated as sent messages.
        status = AskMessageStatus.SENT,
        feedback = null,
        createdAt = parseMillis(createdAt),
    )
}

/**
 * Parses the backend's ISO-8601 timestamps into epoch millis, tolerating a
 * malformed value (returns 0).
 */
fun parseMillis(value: String): Long =
    runCatching { Instant.parse(value).toEpochMilliseconds() }
        .getOrElse {
            // Log the length only, never the value itself.
            Napier.w("Unparseable timestamp (length ${value.length})")
            // Returning 0 lets a row with a bad timestamp still convert, at the cost of a zero
            // epoch time.
            0L
        }
