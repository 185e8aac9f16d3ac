package com.peldedex.zentetro.domain.model.chat

import database.ChatEntity
import database.GetAllChats
import kotlin.time.Instant

/**
 * Maps a query row to a ChatEntity, copying id, title, createdAt and recordingId only.
 */
fun GetAllChats.toChats() = ChatEntity(
    id = id,
    title = title,
    createdAt = createdAt,
    recordingId = recordingId
)

// updatedAt = updatedAtText when present, falling back to the row's created time.
val GetAllChats.updatedAt: Instant get() = updatedAtText ?: createdAt
