package com.peldedex.zentetro.presentation.ui.features.labels

// Maps an item index to the content type of the item at that position.
class SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside the bounds of items throws, and the content type is taken from the item at
     * that position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
