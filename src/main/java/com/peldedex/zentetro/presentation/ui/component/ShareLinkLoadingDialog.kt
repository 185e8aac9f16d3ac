package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.peldedex.zentetro.presentation.overlay.BlockOverlays

/**
 * Modal blocking dialog shown while a share link is being loaded.
 *
 * The dismiss request is ignored, so the dialog stays visible until the
 * caller stops showing it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareLinkLoadingDialog() {
    // Registers this dialog under a name while it is shown.
    BlockOverlays(reason = "share_link_loading")

    // The empty dismiss lambda is remembered so it keeps one instance across recompositions; back
    // and outside taps do nothing.
    BasicAlertDialog(
        onDismissRequest = remember { { /* non-dismissable */ } },
    ) {
    }
}
