/*
 * Shows an integer as a row of single-character cells, each wrapped in its own AnimatedContent so
 * that a position animates only when its character changes, with the new character sliding up from
 * below while the old one slides out the top.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

@Composable
fun AnimatedCounter(
    count: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    fontWeight: FontWeight? = null
) {
    // Holds the previously shown count so unchanged digits keep their old character
    var oldCount by remember { mutableStateOf(count) }
    // SideEffect runs after the composition is applied, so while this pass builds the row,
    // oldCount still reads the value from the previous pass.
    SideEffect {
        oldCount = count
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val countString = count.toString()
        val oldCountString = oldCount.toString()
        // Cells are matched by index from the left, so 120 to 125 animates only the last cell,
        // while 99 to 100 changes the first two and adds a third.
        for (i in countString.indices) {
            // getOrNull covers a new count with more digits than the old one, where the old string
            // has no character at that index.
            val oldChar = oldCountString.getOrNull(i)
            val newChar = countString[i]
            val char = if (oldChar == newChar) {
                oldCountString[i]
            } else countString[i]
            AnimatedContent(
                targetState = char,
                transitionSpec = {
                    slideInVertically { height -> height } togetherWith
                            slideOutVertically { height -> -height }
                }
            ) { char ->
                Text(
                    text = char.toString(),
                    fontWeight = fontWeight,
                    style = style
                )
            }
        }
    }
}
