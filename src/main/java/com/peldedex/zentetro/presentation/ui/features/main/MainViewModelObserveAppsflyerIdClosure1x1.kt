/*
 * Logs every AppsFlyer ID emitted, null included, and passes only non-null ones to the billing
 * repository.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelObserveAppsflyerIdClosure1x1(private val viewModel: MainViewModel) :
    FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        Napier.d(message = "AppsFlyerId: $value")
        value?.let(viewModel.billingRepository::setAppsflyerId)
    }
}
