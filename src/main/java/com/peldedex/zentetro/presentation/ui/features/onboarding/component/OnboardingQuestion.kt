package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A question step: the title, then one card per option. The selected card is outlined in the
 * primary colour and ticked; a click hands the option back, and the view model moves on.
 */
@Composable
internal fun <T> OnboardingQuestion(
    title: StringResource,
    options: List<T>,
    selected: T?,
    label: (T) -> StringResource,
    onSelect: (T) -> Unit,
) {
    // The list scrolls, so long option lists or large fonts stay reachable. Spacing is 12dp here,
    // against 16dp on info steps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OnboardingStepTitle(title)
        // Selection is by equality with selected, so a null selection ticks no card.
        options.forEach { option ->
            val isSelected = option == selected
            // A selected card gets a 2dp primary border and the others 1dp outlineVariant.
            // Clicking an already selected card still calls onSelect.
            OutlinedCard(
                onClick = { onSelect(option) },
                shape = RoundedCornerShape(16.dp),
                border = BorderStroke(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Weight 1 keeps the tick at the right edge and lets long labels wrap instead
                    // of pushing it off the card.
                    Text(
                        text = stringResource(label(option)),
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f),
                    )
                    if (isSelected) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }
            }
        }
    }
}

/** The headline every step starts with. */
@Composable
internal fun OnboardingStepTitle(title: StringResource, modifier: Modifier = Modifier) {
    // The bottom padding adds to the parent's spacing, giving 20dp below the title on question
    // steps and 24dp on info steps.
    Text(
        text = stringResource(title),
        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
        modifier = modifier.padding(bottom = 8.dp),
    )
}
