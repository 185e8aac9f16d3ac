/*
 * Picks the note screen's title: a shared note's own title, an untitled label when only a share id
 * exists, otherwise the recording's display name.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.runtime.Composable
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.shared_with_me_untitled
import org.jetbrains.compose.resources.stringResource

@Composable
fun noteScreenTitle(state: TranscriptContract.State): String =
    state.sharedNote?.run {
        // A shared note with neither title nor share id yields an empty title, not the recording's
        // name, since the empty string stops the outer fallback.
        title ?: if (shareId != null) stringResource(Res.string.shared_with_me_untitled) else ""
    } ?: state.recording?.displayName.orEmpty()
