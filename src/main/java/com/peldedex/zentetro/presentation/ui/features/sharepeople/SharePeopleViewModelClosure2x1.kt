package com.peldedex.zentetro.presentation.ui.features.sharepeople

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.getPluralString

/**
 * Löst den Pluralstring für `count` auf; `count` dient zugleich als Format-Argument.
 */
internal class SharePeopleViewModelClosure2x1(
    private val res: PluralStringResource,
    private val count: Int,
) : suspend (CoroutineScope) -> String {
    /**
     * count is passed twice: once to pick the plural form and once to fill the format placeholder.
     * For example, 3 picks the plural form for 3 and renders "3" in the text.
     */
    override suspend fun invoke(scope: CoroutineScope): String {
        return getPluralString(res, count, count)
    }
}
