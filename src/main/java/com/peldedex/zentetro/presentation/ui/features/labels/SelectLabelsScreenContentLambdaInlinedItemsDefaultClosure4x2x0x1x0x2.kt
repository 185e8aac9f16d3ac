package com.peldedex.zentetro.presentation.ui.features.labels

// Maps an item index to the key of the item at that position.
class SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside the bounds of items throws, and the key is taken from the item at that
     * position.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
