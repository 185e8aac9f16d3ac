/*
 * Carries one ask request as a kotlinx serializable data class with a nested scope object.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * Callers must pass every field except originFolderId, which defaults to null.
 */
@Serializable
data class AskRequestDto(
    val action: String,
    val question: String,
    val threadId: String,
    val messageId: String,
    val scope: AskScopeDto,
    val origin: String,
    val originFolderId: Long? = null,
    val tz: String,
    val locale: String,
)
