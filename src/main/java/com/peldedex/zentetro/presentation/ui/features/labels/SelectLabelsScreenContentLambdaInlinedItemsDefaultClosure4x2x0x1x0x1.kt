package com.peldedex.zentetro.presentation.ui.features.labels

// Default content type: every item maps to null.
object SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x1 : (Any?) -> Nothing? {
    /**
     * Every item returns null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
