/*
 * Caches the caller's recording plan limits, fetched from usageApi and fetched again whenever the
 * billing subscription flag emits. refresh maps the server's plan string to a PlanTier and
 * replaces the cached value, while current merges that value with the live subscription flag
 * through effectivePlanLimits.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.domain.model.usage.PlanLimits
import com.peldedex.zentetro.domain.model.usage.PlanTier
import com.peldedex.zentetro.domain.model.usage.effectivePlanLimits
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlanLimitsRepositoryImpl(
    private val usageApi: UsageApi,
    private val billingRepository: IBillingRepository,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : PlanLimitsRepository {

    /**
     * Null until the first successful refresh; current() still answers then, passing null to
     * effectivePlanLimits.
     */
    private val _limits = MutableStateFlow<PlanLimits?>(null)
    override val limits: StateFlow<PlanLimits?> = _limits.asStateFlow()

    // Re-fetch whenever the subscription state changes.
    init {
        // isSubscribed is read via .value, so it is a StateFlow: collecting it emits its present
        // value at once, which triggers a first fetch on construction.
        scope.launch { billingRepository.isSubscribed.collect { refresh() } }
    }

    override fun current(): PlanLimits =
        effectivePlanLimits(_limits.value, billingRepository.isSubscribed.value)

    override suspend fun refresh() {
        // A null response leaves the cached limits untouched.
        val dto = usageApi.getMyRecordingLimits() ?: return
        val plan = when (dto.plan) {
            "pro" -> PlanTier.PRO
            "trial" -> PlanTier.TRIAL
            "trial_exhausted" -> PlanTier.TRIAL_EXHAUSTED
            "free" -> PlanTier.FREE
            else -> {
                // Unknown server tier: keep the last known answer.
                Napier.w("PlanLimits: unknown plan '${dto.plan}', keeping the last answer")
                return
            }
        }
        _limits.value = PlanLimits(
            tier = plan,
            fileCapSeconds = dto.fileCapSeconds?.toInt(),
            trialRemainingSeconds = dto.trialRemainingSeconds?.toInt(),
        )
    }

    /**
     * Fire-and-forget: returns at once, and the fetch runs later on scope.
     */
    override fun refreshInBackground() {
        scope.launch { refresh() }
    }
}
