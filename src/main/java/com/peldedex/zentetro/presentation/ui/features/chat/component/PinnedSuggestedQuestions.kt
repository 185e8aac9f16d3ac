package com.peldedex.zentetro.presentation.ui.features.chat.component

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.chat_suggested_decide
import zentetro.composeapp.generated.resources.chat_suggested_next_steps
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

// Stable ids for the two fixed opening chips, passed to the click callback alongside the chip's
// displayed text so the caller can tell which suggestion was picked.
const val CHAT_SUGGESTED_DECIDE_ID = "chat_suggested_decide"
const val CHAT_SUGGESTED_NEXT_STEPS_ID = "chat_suggested_next_steps"

// Two fixed Chat openers: "what should I decide?" and "what did we agree next?".
// Their labels come from string resources.
@Composable
fun PinnedSuggestedQuestions(
    onSuggestionClick: (text: String, id: String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Both labels are resolved here so the text shown on a chip and the text passed to
    // onSuggestionClick are the same localized string. Callers should match on the id, which stays
    // fixed across locales.
    val decide = stringResource(Res.string.chat_suggested_decide)
    val nextSteps = stringResource(Res.string.chat_suggested_next_steps)
    // A bare horizontally-scrolling chip row, so the chips stay reachable on wide fonts.
    Row(
        modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both chips share one enabled flag. A disabled AssistChip does not call onClick, so no
        // suggestion can be sent while enabled is false.
        AssistChip(
            onClick = { onSuggestionClick(decide, CHAT_SUGGESTED_DECIDE_ID) },
            label = { Text(decide, style = MaterialTheme.typography.labelLarge) },
            enabled = enabled,
        )
        AssistChip(
            onClick = { onSuggestionClick(nextSteps, CHAT_SUGGESTED_NEXT_STEPS_ID) },
            label = { Text(nextSteps, style = MaterialTheme.typography.labelLarge) },
            enabled = enabled,
        )
    }
}

@Preview
@Composable
private fun PinnedSuggestedQuestionsPreview() {
    // The callback is a no-op and enabled keeps its default of true, so the preview shows both
    // chips in their active style.
    ZenteTroTheme { PinnedSuggestedQuestions({ _, _ -> }) }
}
