/*
 * Declares the Ask service calls: ask and retry each yield a Flow of AskStreamEvent, while quota
 * fetches an AskQuota for a time zone.
 */
package com.peldedex.zentetro.domain.repository.local.ask

import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.ask.AskRequest
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import kotlinx.coroutines.flow.Flow

interface AskRepository {
    fun ask(request: AskRequest): Flow<AskStreamEvent>
    fun retry(messageId: String, tz: String, locale: String): Flow<AskStreamEvent>
    suspend fun quota(tz: String): Result<AskQuota>
}
