package com.peldedex.zentetro.presentation.ui.features.sharedwithme

/** Returns null for every item. */
object SharedWithMeScreenSharedWithMeContentLambdaInlinedItemsDefaultClosure1x0x0x1 : (Any?) -> Nothing? {
    /**
     * A null key lets the list fall back to its own default keying per item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
