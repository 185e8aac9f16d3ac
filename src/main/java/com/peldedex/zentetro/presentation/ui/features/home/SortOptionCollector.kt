/*
 * Maps each emitted sort ordinal to a SortOption entry and writes it into view-model state on the
 * Main dispatcher.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class SortOptionCollector(private val viewModel: HomeViewModel) :
    FlowCollector<Int?> {
    override suspend fun emit(sortOptionOrdinal: Int?) {
        withContext(Dispatchers.Main) {
            viewModel.setState {
                // A null ordinal selects the first entry, and any ordinal outside the entries
                // range throws.
                copy(sortOption = SortOption.entries[sortOptionOrdinal ?: 0])
            }
        }
    }
}
