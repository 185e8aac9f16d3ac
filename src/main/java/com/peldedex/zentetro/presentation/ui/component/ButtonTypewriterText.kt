/*
 * Renders baseText followed by a changing suffix, animating each entry of parts in a loop inside a
 * coroutine tied to the composition.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

@Composable
fun ButtonTypewriterText(
    modifier: Modifier = Modifier,
    baseText: String = "",
    parts: List<String>
) {
    var partIndex by remember { mutableStateOf(0) }
    var partText by remember { mutableStateOf("") }
    val textToDisplay = baseText + partText
    Text(
        text = textToDisplay,
        modifier = modifier,
    )
    // Types each part out, holds it, erases it, then cycles to the next part.
    LaunchedEffect(parts) {
        // An empty list skips the loop, leaving only baseText; otherwise the modulo below keeps
        // partIndex in range, so it repeats until the effect is cancelled.
        while (partIndex < parts.size) {
            val part = parts[partIndex]
            part.forEachIndexed { index, _ ->
                partText = part.substring(0, index + 1)
                delay(100L)
            }
            delay(1500L)
            part.forEachIndexed { index, _ ->
                partText = part.substring(0, part.length - (index + 1))
                delay(30L)
            }
            delay(500)
            partIndex = (partIndex + 1) % parts.size
        }
    }
}
