package com.peldedex.zentetro.domain.usecase.features.account

import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.usecase.base.BaseUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Returns true when the active user is blocked from starting a recording.
 * Delegates to [CheckFeatureAccessUseCase] with [FeatureGate.StartRecording];
 * a failed check counts as allowed, and BYOK access is not treated as limited.
 */
class CheckSubscriptionLimitUseCase(
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    dispatcher: CoroutineDispatcher,
) : BaseUseCase<Unit, Boolean>(dispatcher) {

    override suspend fun block(param: Unit): Boolean {
        val result = checkFeatureAccessUseCase(FeatureGate.StartRecording())
            .getOrElse { FeatureAccessResult.Allowed }
        // Both Allowed and AllowedByok mean not limited; every other result counts as blocked.
        return result !is FeatureAccessResult.Allowed && result !is FeatureAccessResult.AllowedByok
    }
}
