/*
 * One insight on a shared note, with optional language and timestamp.
 */
package com.peldedex.zentetro.domain.model.share

import kotlin.time.Instant

data class SharedNoteInsight(
    val insightType: String,
    val content: String,
    val targetLanguage: String?,
    val createdAt: Instant?
)
