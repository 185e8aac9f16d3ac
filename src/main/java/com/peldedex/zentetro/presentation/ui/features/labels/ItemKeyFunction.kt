/*
 * Maps an index to the key of the label at that position in items.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import database.Label

class ItemKeyFunction(
    private val key: (Label) -> Any,
    private val items: List<Label>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
