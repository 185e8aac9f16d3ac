package com.peldedex.zentetro.domain.model.ask

/** An Ask conversation; times are epoch milliseconds. */
data class AskThread(
    val id: String,
    val title: String,
    val scope: AskScope,
    val origin: String,
    val originFolderId: Long?,
    val createdAt: Long,
    val updatedAt: Long,
)
