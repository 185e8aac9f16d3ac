/*
 * Renders one picker row per index, marks the entry whose id equals the selected id, and passes
 * that id to the selection callback when the row is clicked.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider

/**
 * Row content for each picker entry, with a divider between rows.
 */
class SalesAccountPickerSheetSalesAccountPickerSheetLambdaInlinedItemsIndexedDefaultClosure4x3x0x0x3(
    private val items: List<AccountSuggestion>,
    private val selectedId: String?,
    private val onSelect: (String) -> Unit,
    private val filtered: List<AccountSuggestion>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val acc = items[index]
        val isSelected = acc.id == selectedId
        AccountRow(acc, isSelected, { onSelect(acc.id) })
        // The divider depends on the filtered list: with three filtered entries, dividers follow
        // indices 0 and 1 but not 2.
        if (index < filtered.lastIndex) SectionDivider()
    }
}
