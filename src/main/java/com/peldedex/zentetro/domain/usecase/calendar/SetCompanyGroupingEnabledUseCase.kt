/*
 * Saves an explicit on or off choice for company grouping.
 */
package com.peldedex.zentetro.domain.usecase.calendar

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository

class SetCompanyGroupingEnabledUseCase(
    private val settingsRepository: SettingsRepository
) {
    operator fun invoke(enabled: Boolean) {
        settingsRepository.saveCompanyGroupingEnabled(enabled)
        // The decided flag makes IsCompanyGroupingEnabledUseCase return the saved value instead of
        // deciding from sales accounts.
        settingsRepository.saveCompanyGroupingDecided(true)
    }
}
