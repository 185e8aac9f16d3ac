/*
 * Collects feature-flag emissions and copies only the share-sheet flag into the account view
 * model's state, so each emission overwrites that field and leaves the other state fields as they
 * were.
 */
package com.peldedex.zentetro.presentation.ui.features.account

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes feature-flag values into the account UI state.
 */
internal class AccountViewModelClosure1x2(
    private val viewModel: AccountViewModel,
) : FlowCollector<NoteFeatureFlags> {
    override suspend fun emit(flags: NoteFeatureFlags) {
        viewModel.setState { copy(shareSheetEnabled = flags.shareSheetEnabled) }
    }
}
