package com.peldedex.zentetro.presentation.ui.features.salesaccount.component

import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion

/**
 * Lazy-list key for the picker's [items], resolved through [key] by index.
 */
class SalesAccountPickerSheetSalesAccountPickerSheetLambdaInlinedItemsIndexedDefaultClosure4x3x0x0x1(
    private val key: (index: Int, AccountSuggestion) -> Any,
    private val items: List<AccountSuggestion>,
) : (Int) -> Any {
    /**
     * The key comes from the supplied function using both the index and the item. The index must
     * fall within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
