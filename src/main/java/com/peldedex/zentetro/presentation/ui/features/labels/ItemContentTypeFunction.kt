/*
 * Adapts a per-label content type to an index lookup; an index outside items throws.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import database.Label

class ItemContentTypeFunction(
    private val contentType: (Label) -> Any?,
    private val items: List<Label>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
