/*
 * Applying the toggle as on first asks the feature-access use case. If that check fails, or
 * returns anything other than Allowed or AllowedByok, the state flag is reset to false and nothing
 * is saved. Turning the toggle off skips the check.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate

import io.github.aakira.napier.Napier

/** Applies the multilingual-translation toggle: opt-ins are gated first, then the value is
 *  saved to local prefs and synced to the backend. */
class MultilingualToggleSync(
    private val enabled: Boolean,
    private val viewModel: SettingsViewModel,
) {
    suspend fun sync() {
        if (enabled) {
            val gateResult = viewModel.checkFeatureAccessUseCase(
                FeatureGate.MultilingualTranscription,
            ).getOrElse { e ->
                Napier.e(message = "Failed to check multilingual translation access: ${e.message}")
                viewModel.setState { it.copy(multilingualTranslationEnabled = false) }
                return
            }
            if (gateResult !is FeatureAccessResult.Allowed &&
                gateResult !is FeatureAccessResult.AllowedByok
            ) {
                viewModel.setState { it.copy(multilingualTranslationEnabled = false, featureAccessResult = gateResult) }
                return
            }
        }
        viewModel.userPreferencesRepository.setMultilingualTranslationEnabled(enabled)
        // Without a user id, the preference stays saved locally and no backend call is made.
        val userId = viewModel.getUserIdUseCase(Unit).getOrNull() ?: return
        try {
            // A backend failure is only logged, so the locally saved value is kept even when the
            // server update fails.
            viewModel.userStatsApi.updateMultilingualTranslation(userId, enabled)
        } catch (e: Exception) {
            Napier.e(message = "Failed to sync multilingual translation: ${e.message}")
        }
    }
}
