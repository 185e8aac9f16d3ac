package com.peldedex.zentetro.presentation.ui.features.labels

// Default content type for lazy list items: none.
object NoContentTypeFunction : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null for every item.
     */
    override fun invoke(p1: Any?) = null
}
