package com.peldedex.zentetro.presentation.ui.features.sharedwithme

/** Looks up the key of the item at the given index. */
class SharedWithMeScreenSharedWithMeContentLambdaInlinedItemsDefaultClosure1x0x0x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
