package com.peldedex.zentetro.presentation.ui.features.salesaccount.component

import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion

/**
 * Content type for the picker's rows; all rows share the same (null) type.
 */
class SalesAccountPickerSheetSalesAccountPickerSheetLambdaInlinedItemsIndexedDefaultClosure4x3x0x0x2(
    private val items: List<AccountSuggestion>,
) : (Int) -> Any? {
    /**
     * Always returns null, so every row shares one content type. An out-of-range index still
     * throws here.
     */
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE")
        val item = items[index]
        return null
    }
}
