/*
 * Combines an untyped array of flows into PaywallCombinedState emissions, so the array order must
 * match the indices that class reads.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class ProductOfferingsCombinedFlow(private val flows: Array<Flow<*>>) : Flow<PaywallCombinedState> {
    override suspend fun collect(collector: FlowCollector<PaywallCombinedState>) {
            // The cast is unchecked, and combine emits only after every flow has produced a value.
            @Suppress("UNCHECKED_CAST")
            combine(*(flows as Array<Flow<Any?>>)) { values ->
                PaywallCombinedState(values)
            }.collect(collector)
    }
}
