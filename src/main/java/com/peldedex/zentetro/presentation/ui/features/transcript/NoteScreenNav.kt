/*
 * Groups the callbacks the note screen uses to go back or open other destinations into one holder,
 * together with a Flow of Int tab requests, so they travel as one value; requireAccount receives
 * another action as its argument.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.internal.StabilityInferred
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.model.InsightType
import kotlinx.coroutines.flow.Flow

@StabilityInferred(parameters = 0)
class NoteScreenNav(
    val tabRequests: Flow<Int>,
    val onBack: () -> Unit,
    val requireAccount: (action: () -> Unit) -> Unit,
    val onFontSizeSelected: (FontSize) -> Unit,
    val onOpenInsight: (InsightType) -> Unit,
    val onOpenWriteNote: () -> Unit,
    val onOpenCreateCustomPrompt: () -> Unit,
    val onOpenSavedPrompt: (title: String, prompt: String) -> Unit,
    val onOpenEditCustomPrompt: (Long) -> Unit,
    val onOpenPaywall: () -> Unit,
)
