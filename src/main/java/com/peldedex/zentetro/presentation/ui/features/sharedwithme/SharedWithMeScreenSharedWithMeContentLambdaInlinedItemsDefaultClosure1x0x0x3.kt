package com.peldedex.zentetro.presentation.ui.features.sharedwithme

/** Looks up the content type of the item at the given index. */
class SharedWithMeScreenSharedWithMeContentLambdaInlinedItemsDefaultClosure1x0x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items sharing a content type can reuse each other's composition slots.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
