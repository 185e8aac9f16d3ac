/*
 * Maps Ask thread and message database rows to domain objects, and turns scope, sources and
 * message meta into JSON text for their columns and back. Each toJson has a matching parse
 * function, and all of them use the shared askJson configuration. The parsers catch decode
 * failures and return defaults, null or empty lists, so bad stored text never throws. The row
 * mappers call these parsers and also map the role, status and feedback strings.
 */
package com.peldedex.zentetro.data.local.repository.ask

import com.peldedex.zentetro.domain.model.ask.AskFeedback
import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskMessageMeta
import com.peldedex.zentetro.domain.model.ask.AskMessageRole
import com.peldedex.zentetro.domain.model.ask.AskMessageStatus
import com.peldedex.zentetro.domain.model.ask.AskScope
import com.peldedex.zentetro.domain.model.ask.AskSource
import com.peldedex.zentetro.domain.model.ask.AskThread
import com.peldedex.zentetro.domain.model.ask.AskTimeRange
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** role 列稳定字符串 */
const val ROLE_USER = "user"
const val ROLE_ASSISTANT = "assistant"

/**
 * ignoreUnknownKeys lets stored JSON with extra fields still decode. encodeDefaults also writes
 * fields that hold their default values.
 */
private val askJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

// ---------- scope_json <-> AskScope ----------

fun AskScope.toJson(): String =
    askJson.encodeToString(ScopeJson.serializer(), ScopeJson(range = range.wire, folderIds = folderIds.toList()))

fun parseScope(json: String): AskScope {
    // If the text is malformed, dto is null and the scope becomes ALL_TIME with no folders. A
    // range string that fromWire cannot map also becomes ALL_TIME.
    val dto = runCatching { askJson.decodeFromString(ScopeJson.serializer(), json) }.getOrNull()
    return AskScope(
        range = AskTimeRange.fromWire(dto?.range) ?: AskTimeRange.ALL_TIME,
        folderIds = dto?.folderIds?.toSet() ?: emptySet(),
    )
}

// ---------- sources_json <-> List<AskSource> ----------

fun List<AskSource>.toJson(): String =
    askJson.encodeToString(
        ListSerializer(SourceJson.serializer()),
        map { SourceJson(it.n, it.localRecordingId, it.title, it.dateTime, it.durationSec) },
    )

/**
 * A malformed or non-list string gives an empty source list instead of throwing.
 */
fun parseSources(json: String): List<AskSource> =
    runCatching {
        askJson.decodeFromString(
            ListSerializer(SourceJson.serializer()),
            json,
        )
    }.getOrNull().orEmpty().map {
        AskSource(it.n, it.localRecordingId, it.title, it.dateTime, it.durationSec)
    }

// ---------- meta_json <-> AskMessageMeta ----------

fun AskMessageMeta.toJson(): String =
    askJson.encodeToString(
        MetaJson.serializer(),
        MetaJson(
            notesRead = notesRead,
            notesInScope = notesInScope,
            truncated = truncated,
            range = range?.wire,
            folderIds = folderIds.toList(),
        ),
    )

fun parseMeta(json: String): AskMessageMeta? {
    // Blank text or an empty object counts as no meta and returns null before decoding.
    if (json.isBlank() || json == "{}") return null
    val dto = runCatching { askJson.decodeFromString(MetaJson.serializer(), json) }.getOrNull()
        ?: return null
    return AskMessageMeta(
        notesRead = dto.notesRead,
        notesInScope = dto.notesInScope,
        truncated = dto.truncated,
        range = AskTimeRange.fromWire(dto.range),
        folderIds = dto.folderIds.toSet(),
    )
}

// ---------- Row -> Domain ----------

fun database.AskThread.toDomain(): AskThread = AskThread(
    id = id,
    title = title,
    scope = parseScope(scopeJson),
    origin = origin,
    originFolderId = originFolderId,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * status and feedback are matched by exact enum name. An unknown status becomes SENT, and unknown
 * feedback becomes null.
 */
fun database.AskMessage.toDomain(): AskMessage = AskMessage(
    id = id,
    threadId = threadId,
    role = if (role == ROLE_ASSISTANT) AskMessageRole.ASSISTANT else AskMessageRole.USER,
    content = content,
    sources = parseSources(sourcesJson),
    meta = parseMeta(metaJson),
    replyTo = replyTo,
    status = AskMessageStatus.entries.firstOrNull { it.name == status } ?: AskMessageStatus.SENT,
    feedback = AskFeedback.entries.firstOrNull { it.name == feedback },
    createdAt = createdAt,
)

fun AskMessageRole.wire(): String =
    if (this == AskMessageRole.ASSISTANT) ROLE_ASSISTANT else ROLE_USER
