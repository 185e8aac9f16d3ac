/*
 * Collects pairs of app theme and include-timestamp results and folds them into the settings
 * state, also refreshing the app version. The state changes only when both results succeed; each
 * failure is logged separately.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelLoadSettingsClosure1x2(
    private val viewModel: SettingsViewModel,
    private val systemInDarkTheme: Boolean
) : FlowCollector<Pair<Result<Boolean?>, Result<Boolean>>> {
    override suspend fun emit(value: Pair<Result<Boolean?>, Result<Boolean>>) {
        val (appThemeResult, includeTimestampResult) = value

        // A null theme value falls back to systemInDarkTheme, so null with a dark system gives
        // darkTheme true, while a stored false stays false.
        appThemeResult.onSuccess { appTheme ->
            includeTimestampResult.onSuccess { includeTimestamp ->
                viewModel.setState { copy(darkTheme = appTheme ?: systemInDarkTheme, includeTimestamp = includeTimestamp, appVersion = viewModel.appVersionProvider.getVersionName()) }
            }
        }

        appThemeResult.onFailure { Napier.d("Error collecting the app theme: ${it.message}") }
        includeTimestampResult.onFailure { Napier.d("Error collecting the include timestamp: ${it.message}") }
    }
}
