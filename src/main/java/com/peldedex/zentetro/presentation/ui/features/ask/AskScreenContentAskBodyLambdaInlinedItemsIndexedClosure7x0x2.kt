/*
 * Gives each list index its item's role, so index 0 yields items[0].role.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

public class AskScreenContentAskBodyLambdaInlinedItemsIndexedClosure7x0x2(
    private val items: List<AskMessageUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        items[index].role
}
