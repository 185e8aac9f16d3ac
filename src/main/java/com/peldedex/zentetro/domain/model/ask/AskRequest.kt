package com.peldedex.zentetro.domain.model.ask

/**
 * Запрос к Ask.
 */
data class AskRequest(
    val question: String,
    val threadId: String,
    val messageId: String,
    val scope: AskScope,
    val origin: AskOrigin,
    val tz: String,
    val locale: String,
)
