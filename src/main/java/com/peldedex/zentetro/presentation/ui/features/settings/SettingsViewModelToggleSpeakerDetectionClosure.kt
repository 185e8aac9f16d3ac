package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

/**
 * Turning the toggle off never runs the gate check.
 */
internal class SettingsViewModelToggleSpeakerDetectionClosure(
    private val enabled: Boolean,
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Re-check the tier gate when the user turns the toggle on. If they're not
        // allowed, switch the toggle back off and surface the access result — no
        // local persist, no server update.
        if (enabled) {
            val gate = viewModel.checkFeatureAccessUseCase(FeatureGate.SpeakerIdentification)
                .getOrDefault(FeatureAccessResult.Allowed)
            val gateAllowed = gate is FeatureAccessResult.Allowed || gate is FeatureAccessResult.AllowedByok
            if (!gateAllowed) {
                viewModel.setState { copy(speakerDetectionEnabled = false, featureAccessResult = gate) }
                return
            }
        }
        // The local preference is saved before the user id lookup, so it sticks even when no user
        // id is available.
        viewModel.userPreferencesRepository.setSpeakerDetectionEnabled(enabled)
        // Without a user id the server sync is skipped silently.
        val userId = viewModel.getUserIdUseCase(Unit).getOrNull() ?: return
        try {
            // A sync failure is only logged; the local setting stays as saved.
            viewModel.userStatsApi.updateSpeakerDetection(userId, enabled)
        } catch (e: Exception) {
            Napier.e("Failed to sync speaker detection: ${e.message}")
        }
    }
}
