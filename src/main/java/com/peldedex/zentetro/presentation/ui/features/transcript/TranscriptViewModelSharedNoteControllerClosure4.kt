/*
 * Resolves a Compose Multiplatform string resource to its text for the current locale, as a
 * suspend function value.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

internal class TranscriptViewModelSharedNoteControllerClosure4 : suspend (StringResource) -> String {
    override suspend fun invoke(resource: StringResource): String = getString(resource)
}
