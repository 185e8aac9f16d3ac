/*
 * Shows chat question suggestions from a string-array resource as tappable chips, split across
 * three rows inside one horizontally scrolling column. When a chip is tapped, it sends the
 * suggestion, minus its first space-delimited token, through onSendMessage. If hasCreditsOrPro and
 * isSubToUnlimited are both false, the tap opens the bank screen in the bottom sheet instead. The
 * three row blocks are identical apart from the list each one walks, so any change to chip look or
 * tap handling must be repeated in all three.
 */
package com.peldedex.zentetro.presentation.ui.features.chat.component

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator
import com.peldedex.zentetro.presentation.ui.features.bank.BankScreen
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ai_question_suggestions
import org.jetbrains.compose.resources.stringArrayResource

/**
 * Tap handling calls show on the bottom sheet navigator read from the composition, so this must be
 * placed under a Voyager bottom sheet navigator.
 */
@Composable
fun SuggestionChipsFlow(
    onSendMessage: (String) -> Unit,
    hasCreditsOrPro: Boolean,
    isSubToUnlimited: Boolean
) {
    // The array is read and shuffled again on every recomposition, but the remembered rows below
    // keep the split from the first composition. The chip order therefore stays fixed while this
    // composable stays in the composition.
    val allSuggestions = stringArrayResource(Res.array.ai_question_suggestions).shuffled()
    val bottomSheetNavigator = LocalBottomSheetNavigator.current

    // Spread the shuffled suggestions over three rows that share one horizontal scroll.
    val row1 = remember { allSuggestions.filterIndexed { i, _ -> i % 3 == 0 } }
    // The index modulo 3 picks the row. With seven suggestions, indices 0, 3 and 6 go to the first
    // row, 1 and 4 to the second, and 2 and 5 to the third, so row lengths differ by at most one.
    val row2 = remember { allSuggestions.filterIndexed { i, _ -> i % 3 == 1 } }
    val row3 = remember { allSuggestions.filterIndexed { i, _ -> i % 3 == 2 } }

    // The column around all three rows takes this one state, so scrolling any row moves the
    // other two by the same offset.
    val scrollState = rememberScrollState()

    Column(modifier = Modifier.fillMaxWidth().horizontalScroll(scrollState)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips sit 8 dp apart in shuffled order. Their labels wrap to at most three lines and
            // then end in an ellipsis. An empty list leaves only an empty padded row.
            row1.forEach { suggestion ->
                AssistChip(
                    onClick = {
                        val cleanMessage = suggestion.substringAfter(" ", suggestion)
                        if (!hasCreditsOrPro && !isSubToUnlimited) {
                            // The gate needs both flags false, and either flag being true lets the
                            // message through. Each blocked tap builds a new BankScreen instance
                            // for the sheet.
                            bottomSheetNavigator.show(BankScreen())
                        } else {
                            // cleanMessage drops everything up to and including the first space,
                            // so the label "A b c" sends "b c". A suggestion with no space is sent
                            // whole, while the chip label always shows the full string.
                            onSendMessage(cleanMessage)
                        }
                    },
                    label = {
                        Text(
                            text = suggestion,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )
                    },
                    modifier = Modifier.defaultMinSize(minHeight = 40.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = AssistChipDefaults.assistChipColors()
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Same chip behaviour as the first row, applied to the suggestions whose index leaves
            // remainder 1.
            row2.forEach { suggestion ->
                AssistChip(
                    onClick = {
                        val cleanMessage = suggestion.substringAfter(" ", suggestion)
                        if (!hasCreditsOrPro && !isSubToUnlimited) {
                            bottomSheetNavigator.show(BankScreen())
                        } else {
                            onSendMessage(cleanMessage)
                        }
                    },
                    label = {
                        Text(
                            text = suggestion,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )
                    },
                    modifier = Modifier.defaultMinSize(minHeight = 40.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = AssistChipDefaults.assistChipColors()
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Same chip behaviour again, for the suggestions whose index leaves remainder 2.
            row3.forEach { suggestion ->
                AssistChip(
                    onClick = {
                        val cleanMessage = suggestion.substringAfter(" ", suggestion)
                        if (!hasCreditsOrPro && !isSubToUnlimited) {
                            bottomSheetNavigator.show(BankScreen())
                        } else {
                            onSendMessage(cleanMessage)
                        }
                    },
                    label = {
                        Text(
                            text = suggestion,
                            style = MaterialTheme.typography.bodyMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )
                    },
                    modifier = Modifier.defaultMinSize(minHeight = 40.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = AssistChipDefaults.assistChipColors()
                )
            }
        }
    }
}
