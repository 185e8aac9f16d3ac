/*
 * Shows a full-screen loading state: a centered animation, optionally followed by a localized
 * message rendered as markdown. The outer box absorbs taps so the content behind it can't be used
 * while loading.
 */
package com.peldedex.zentetro.presentation.ui.component.state

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.MarkdownAnnotatedText
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingAnimation
import com.peldedex.zentetro.presentation.ui.theme.small
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A caller's modifier is applied first, before the fill, padding and tap handling are added.
 */
@Composable
fun Loading(modifier: Modifier = Modifier, message: StringResource? = null) {
    // Padding is applied before clickable, so only taps inside the 32dp inset are absorbed. The
    // remembered interaction source keeps one instance across recompositions.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp)
            .background(Color.Transparent)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null, // Remove efecto visual
                onClick = {} // Evita que los clics pasen a través del fondo
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ZenteTroLoadingAnimation()
            // With a null message only the animation shows.
            if (message != null) {
                // The spacer sits inside the check, so no gap trails the animation when there is
                // no text.
                Spacer(Modifier.height(small))
                // The string resource is resolved here and then parsed as markdown.
                MarkdownAnnotatedText(
                    text = stringResource(message),
                    textAlign = TextAlign.Justify,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
