/*
 * Turns a list index into the key that the given function yields for the Language at that
 * position.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import com.peldedex.zentetro.domain.model.Language

class LanguageSelectionDialogLanguageSelectionDialogLambdaInlinedItemsDefaultClosure0x1x0x0x0x0x2(
    private val key: (item: Language) -> Any,
    private val items: List<Language>
) : (Int) -> Any {
    /**
     * An index outside items throws from the list lookup.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
