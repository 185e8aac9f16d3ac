package com.peldedex.zentetro.presentation.ui.features.settings

// Pairs the latest app theme and include-timestamp results.
internal class SettingsViewModelLoadSettingsClosure1x1 :
    suspend (Result<Boolean?>, Result<Boolean>) -> Pair<Result<Boolean?>, Result<Boolean>> {
    /**
     * Combines both results into one pair unchanged, so failures still reach the collector.
     */
    override suspend fun invoke(
        it: Result<Boolean?>,
        it2: Result<Boolean>
    ) = it to it2
}
