package com.peldedex.zentetro.presentation.ui.features.settings.component

// Default content type: every item reports no content type.
object LanguageSelectionDialogLanguageSelectionDialogLambdaInlinedItemsDefaultClosure0x1x0x0x0x0x1 : (Any?) -> Any? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
