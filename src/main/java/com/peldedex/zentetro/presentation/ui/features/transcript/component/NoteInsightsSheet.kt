/*
 * Shows the transcript's insights sheet, where the user picks a built-in insight, runs a saved or
 * custom prompt, or edits favourites. The caller's callbacks are wrapped with rememberUpdatedState
 * and bundled once into an InsightPickerActions. The picker body can then call the newest lambdas
 * without the actions object being rebuilt. Insight selection and favourite toggles go out as
 * TranscriptContract events through onEvent, while the prompt actions use their own callbacks. A
 * saveable editing flag switches the title, the header buttons and the picker's mode together.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.presentation.ui.component.insightpicker.InsightPickerActions
import com.peldedex.zentetro.presentation.ui.component.insightpicker.InsightPickerBody
import com.peldedex.zentetro.presentation.ui.component.insightpicker.InsightPickerState
import com.peldedex.zentetro.presentation.ui.component.sheet.NoteSheet
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.utils.verticalColumnScrollbar

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.done
import zentetro.composeapp.generated.resources.insights
import zentetro.composeapp.generated.resources.note_insights_edit_favourites

import org.jetbrains.compose.resources.stringResource

@Composable
fun NoteInsightsSheet(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    onCustomPrompt: () -> Unit,
    onSavedPrompt: (title: String, promptText: String) -> Unit,
    onEditPrompt: (promptId: Long) -> Unit,
) {
    val analyticsHelper = LocalAnalyticsHelper.current
    val scrollState = rememberScrollState()
    // rememberSaveable keeps edit mode across activity recreation. It starts false, so the sheet
    // opens in picking mode.
    var editing by rememberSaveable { mutableStateOf(false) }
    // Scroll back to the top whenever edit mode is toggled.
    LaunchedEffect(editing) { scrollState.scrollTo(0) }
    // The remembered actions below are built only once. They read these delegates so that each
    // call reaches the callbacks from the latest recomposition instead of those captured on first
    // composition.
    val currentOnEvent by rememberUpdatedState(onEvent)
    val currentOnCustomPrompt by rememberUpdatedState(onCustomPrompt)
    val currentOnSavedPrompt by rememberUpdatedState(onSavedPrompt)
    val currentOnEditPrompt by rememberUpdatedState(onEditPrompt)
    // No keys are given, so this object lives as long as the sheet. The favourite-prompt toggle
    // sends the negated current flag: a prompt with isFavourite true sends false.
    val actions = remember {
        InsightPickerActions(
            { type, fromFav ->
                currentOnEvent(
                    TranscriptContract.Event.OnInsightSelected(
                        type,
                        fromFav
                    )
                )
            },
            { currentOnCustomPrompt() },
            { prompt -> currentOnSavedPrompt(prompt.title, prompt.promptText) },
            { prompt -> currentOnEditPrompt(prompt.id) },
            { type -> currentOnEvent(TranscriptContract.Event.OnToggleFavouriteInsight(type)) },
            { prompt ->
                currentOnEvent(
                    TranscriptContract.Event.OnToggleFavouritePrompt(
                        prompt.id,
                        !prompt.isFavourite
                    )
                )
            },
        )
    }
    // The dismiss lambda is keyed on onEvent, so a new onEvent produces a new lambda. The trailing
    // Unit makes the lambda's result Unit explicitly.
    val requestDismiss = remember(onEvent) {
        {
            onEvent(TranscriptContract.Event.DismissInsightsSheet)
            Unit
        }
    }
    // Edit mode reuses this sheet with a different title and no header action.
    NoteSheet(
        onDismiss = requestDismiss,
        title = stringResource(if (editing) Res.string.note_insights_edit_favourites else Res.string.insights),
        blockReason = "note_insights",
        trailing = if (editing) {
            // While editing there is no trailing button. The leading Done then leaves edit mode
            // instead of dismissing the sheet.
            null
        } else {
            {
                // The click is logged to analytics before edit mode is entered.
                TextButton(onClick = {
                    analyticsHelper.logButtonClicked("note_insights_edit_favourites")
                    editing = true
                }) { Text(stringResource(Res.string.note_insights_edit_favourites)) }
            }
        },
        leading = {
            TextButton(onClick = {
                if (editing) editing = false else onEvent(TranscriptContract.Event.DismissInsightsSheet)
            }) {
                // Done appears in both modes. In edit mode it only clears the flag; otherwise it
                // sends the same dismiss event as requestDismiss.
                Text(stringResource(Res.string.done))
            }
        },
    ) {
        // weight with fill false lets the column shrink to its content but not grow past the
        // sheet's remaining height, so long lists scroll. The scrollbar and verticalScroll share
        // one scrollState, which is also the state the editing effect resets.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalColumnScrollbar(scrollState)
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // The picker state is rebuilt on every recomposition from the contract state. The
            // subscription flag is passed as isPro.
            InsightPickerBody(
                state = InsightPickerState(
                    favourites = state.favouriteInsightTypes,
                    customPrompts = state.customPrompts,
                    readyInsightTypes = state.readyInsightTypes,
                    isPro = state.userIsSubscribed,
                ),
                actions = actions,
                editing = editing,
            )
        }
    }
}
