/*
 * Shows a Material 3 rich tooltip, with a title, body text and one action button, anchored to
 * caller-supplied content. The caller owns the TooltipState, which decides when the tooltip shows,
 * and the button hides it again through that same state.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The opt-in is required because TooltipBox, RichTooltip and TooltipState are marked experimental
 * in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdvancedRichTooltip(
    modifier: Modifier = Modifier,
    tooltipState: TooltipState,
    richTooltipSubheadText: String = "Custom Rich Tooltip",
    richTooltipText: String = "Rich tooltips support multiple lines of informational text.",
    content: @Composable () -> Unit
) {
    // dismiss() is a suspend function and onClick is not, so a coroutine is launched in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()

    // The content lambda is the anchor, and the rich-tooltip position provider places the caret
    // and bubble relative to it.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberRichTooltipPositionProvider(),
        tooltip = {
            RichTooltip(
                caretShape = TooltipDefaults.caretShape(
                    caretSize = DpSize(32.dp, 16.dp)
                ),
                action = {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ){
                        // The button's only effect is dismissing the shared state, which closes
                        // the tooltip.
                        TextButton(onClick = { scope.launch { tooltipState.dismiss() } }) {
                            Text("Learn more")
                        }
                    }
                },
                title = { Text(richTooltipSubheadText) },
            ) {
                Text(richTooltipText)
            }
        },
        state = tooltipState,
        modifier = modifier,
        content = { content() }
    )
}
