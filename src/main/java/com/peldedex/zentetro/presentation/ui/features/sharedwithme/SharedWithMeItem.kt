package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.features.home.component.timeline.CompactNoteRow
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteRowStatus
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteSource
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.shared_with_me_title

/** The "Shared with me" top bar with a back arrow. */
@Composable
fun SharedWithMeTopBar() {
    // The bar always shows a back arrow.
    ZenteTroTopAppBar(
        hasBackNavigation = true,
        title = { Text(stringResource(Res.string.shared_with_me_title)) },
    )
}

/**
 * One shared note as a compact library row, led by the unread dot until it is opened; a tap sends
 * [SharedWithMeContract.Event.OnOpen] with its share id. Rows here have no selection mode.
 */
@Composable
fun SharedWithMeItem(
    shared: SharedWithMeNote,
    untitled: String,
    onEvent: (SharedWithMeContract.Event) -> Unit,
) {
    // Keyed on shared and onEvent, the click lambda is rebuilt only when either changes, not on
    // every recomposition.
    val onOpen = remember(shared, onEvent) { { onEvent(SharedWithMeContract.Event.OnOpen(shared.shareId)) } }
    // Shared rows always show READY with MIC as the source and no timeline bucket. They cannot be
    // checked, so long press and check change do nothing.
    CompactNoteRow(
        row = shared.toRow(untitled),
        bucket = TimelineBucket.None,
        status = NoteRowStatus.READY,
        source = NoteSource.MIC,
        checked = false,
        isInSelectionMode = false,
        onClick = onOpen,
        onLongPress = {},
        onCheckedChange = {},
        unread = !shared.viewed,
    )
}
