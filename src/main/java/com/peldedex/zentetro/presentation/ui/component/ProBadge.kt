/*
 * Draws a small one-line label whose text comes from a string resource and whose colour is read
 * from the theme's custom colour set, so the badge follows whatever amber the current theme
 * supplies.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_pro_badge
import org.jetbrains.compose.resources.stringResource

/**
 * "PRO" tag marking a paid-tier feature, drawn in amber on a faint amber background.
 */
@Composable
fun ProBadge(modifier: Modifier = Modifier) {
    val amber = LocalCustomColors.current.amber
    // Turning soft wrap off and capping at one line keeps the label from breaking in tight rows,
    // and because the background comes before the padding in the chain, the faint tint and rounded
    // corners fill the padded area around the text.
    Text(
        text = stringResource(Res.string.share_pro_badge),
        modifier = modifier
            .background(amber.copy(alpha = 0.12f), RoundedCornerShape(4.dp))
            .padding(horizontal = 5.dp, vertical = 1.dp),
        color = amber,
        softWrap = false,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall.copy(
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        ),
    )
}
