/*
 * Logs each FCM registration token and saves non-null ones through the preferences repository;
 * null tokens are only logged.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelObserveFcmRegistrationTokenClosure1x1(private val viewModel: MainViewModel) : FlowCollector<String?>{
    override suspend fun emit(value: String?) {
        Napier.d(message = "FCM Token: $value")
        value?.let { token: String ->
            viewModel.preferencesRepository.setFcmToken(token = token)
        }
    }
}
