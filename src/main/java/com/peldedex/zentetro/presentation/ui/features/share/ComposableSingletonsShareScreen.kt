package com.peldedex.zentetro.presentation.ui.features.share

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.ProBadge
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_export_title
import org.jetbrains.compose.resources.stringResource

/** Title text of the export screen's top bar. */
internal val exportTitleLambda: @Composable () -> Unit = {
    Text(stringResource(Res.string.share_export_title))
}

/** Top bar showing the export title, with the back arrow that closes the screen. */
internal val topAppBarLambda: @Composable () -> Unit = {
    ZenteTroTopAppBar(
        hasBackNavigation = true,
        title = exportTitleLambda
    )
}

/** PRO badge. */
internal val proBadgeLambda: @Composable () -> Unit = {
    ProBadge()
}
