/*
 * Logs each non-null RevenueCat error message at error level and ignores null emissions; as an
 * object it holds no state.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal object MainViewModelObserveRevenueCatErrorsClosure1x1 : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let { message: String ->
            Napier.e(message = "RevenueCat error: $message")
        }
    }
}
