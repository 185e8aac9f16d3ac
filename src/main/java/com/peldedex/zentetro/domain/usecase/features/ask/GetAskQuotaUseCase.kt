package com.peldedex.zentetro.domain.usecase.features.ask

import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.repository.local.ask.AskRepository
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.TimeZone

/**
 * Reads the current user's Ask quota and publishes it to [AskQuotaStore].
 *
 * The quota is requested for the time zone given by [timeZoneId], which defaults to the
 * system's current time zone.
 */
class GetAskQuotaUseCase(
    private val askRepository: AskRepository,
    private val store: AskQuotaStore,
    private val timeZoneId: () -> String = { TimeZone.currentSystemDefault().id },
) {
    val latest: StateFlow<AskQuota?> get() = store.latest

    suspend operator fun invoke(): Result<AskQuota> {
        // The zone is read on every call, so a change of system time zone applies to the next
        // request.
        val result = askRepository.quota(timeZoneId())
        // Only a success reaches the store. A failure leaves the previous quota in place and is
        // handed back to the caller.
        result.onSuccess { store.update(it) }
        return result
    }
}
