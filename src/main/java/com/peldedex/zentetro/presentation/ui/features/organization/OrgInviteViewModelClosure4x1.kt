package com.peldedex.zentetro.presentation.ui.features.organization

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.getPluralString

/**
 * Resolves a plural string off the calling scope; the scope argument is never used.
 */
internal class OrgInviteViewModelClosure4x1(
    private val resource: PluralStringResource,
    private val count: Int,
) : suspend (CoroutineScope) -> String {
    // The count is both the plural quantity and the format argument.
    override suspend fun invoke(scope: CoroutineScope): String {
        // With count 3, both the plural form and the formatted number use 3.
        return getPluralString(resource, count, count)
    }
}
