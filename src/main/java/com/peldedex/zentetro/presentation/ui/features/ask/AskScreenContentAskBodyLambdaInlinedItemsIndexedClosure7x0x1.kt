/*
 * Turns an (index, item) key function into an index-only one; the index must lie within items'
 * range.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

public class AskScreenContentAskBodyLambdaInlinedItemsIndexedClosure7x0x1(
    private val key: (Int, AskMessageUi) -> Any,
    private val items: List<AskMessageUi>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
