/*
 * Shows a two-item rating menu for a transcript note and turns each tap into a rating event. The
 * menu holds no open flag of its own: it opens when the state's rateMenuTarget is set and closes
 * when the host clears it in response to DismissRateMenu. Both actions and the dismiss are sent to
 * the host through onEvent.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.IosMenuStyle
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.ui.features.transcript.ratingTargetForTab
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_rate_good
import zentetro.composeapp.generated.resources.note_rate_not_good
import zentetro.composeapp.generated.resources.note_rate_title_summary
import zentetro.composeapp.generated.resources.note_rate_title_transcript
import org.jetbrains.compose.resources.stringResource

/**
 * Генерик rate-меню для любой вкладки транскрипта. Меню открыто, пока задан
 * [TranscriptContract.State.rateMenuTarget]; хост передаёт анкор. Само меню —
 * нативный [AppMenu] с ровно двумя пунктами «Хорошо» / «Не очень», целевой
 * экран берётся из [state.rateMenuTarget] (с fallback на выбранную вкладку).
 */
@Composable
fun NoteRateMenu(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier,
    anchor: @Composable () -> Unit,
) {
    // The target is computed even while the menu is closed, so the title and callbacks can be
    // built on every composition; the selected tab supplies it when rateMenuTarget is null.
    val target = state.rateMenuTarget ?: ratingTargetForTab(state.selectedTab)
    // Only TRANSCRIPT picks the transcript title; every other target gets the summary title.
    val title = stringResource(
        if (target == NoteFeedbackTarget.TRANSCRIPT) Res.string.note_rate_title_transcript
        else Res.string.note_rate_title_summary
    )
    // Keying on target rebuilds the callback when the target changes, so a tap never rates a stale
    // target.
    val good = remember(onEvent, target) {
        { onEvent(TranscriptContract.Event.OnRate(target, NoteRating.GOOD)) }
    }
    val bad = remember(onEvent, target) {
        { onEvent(TranscriptContract.Event.OnRate(target, NoteRating.NOT_GOOD)) }
    }
    // Items are listed with "good" first, and each item's id is a fixed string paired with its
    // matching rating callback.
    val actions = listOf(
        MenuAction(id = "good", title = stringResource(Res.string.note_rate_good), appIcon = AppIcons.ThumbUp, onClick = good),
        MenuAction(id = "not_good", title = stringResource(Res.string.note_rate_not_good), appIcon = AppIcons.ThumbDown, onClick = bad),
    )
    // Expanded depends only on rateMenuTarget, so the tab fallback above never opens the menu by
    // itself. The same title is used as both the section header and the sheet title.
    AppMenu(
        expanded = state.rateMenuTarget != null,
        onDismiss = remember(onEvent) { { onEvent(TranscriptContract.Event.DismissRateMenu) } },
        sections = listOf(MenuSection(title = title, actions = actions)),
        modifier = modifier,
        // iOS: action sheet with the title shown inside.
        iosStyle = IosMenuStyle.ActionSheet,
        sheetTitle = title,
        anchor = anchor,
    )
}
