/*
 * Turns a list index into the content type that the given function returns for the Language at
 * that position.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import com.peldedex.zentetro.domain.model.Language

class LanguageSelectionDialogLanguageSelectionDialogLambdaInlinedItemsDefaultClosure0x1x0x0x0x0x3(
    private val contentType: (item: Language) -> Any?,
    private val items: List<Language>
) : (Int) -> Any? {
    /**
     * A null result from contentType is passed through unchanged.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
