package com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_setup_item_insights
import zentetro.composeapp.generated.resources.onboarding_setup_item_language
import zentetro.composeapp.generated.resources.onboarding_setup_item_profile
import org.jetbrains.compose.resources.stringResource

private const val SETUP_ITEM_MILLIS = 900L

/**
 * Ticks off the setup items one after another, then reports completion once through
 * [onSetupComplete]; the screen shows its own titles above and below.
 */
@Composable
fun SetupStep(onSetupComplete: (Boolean) -> Unit) {
    val items = listOf(
        Res.string.onboarding_setup_item_profile,
        Res.string.onboarding_setup_item_insights,
        Res.string.onboarding_setup_item_language,
    )
    var doneCount by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the sequence runs once while the step stays shown.
    LaunchedEffect(Unit) {
        while (doneCount < items.size) {
            delay(SETUP_ITEM_MILLIS)
            doneCount++
        }
        onSetupComplete(true)
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        items.forEachIndexed { index, item ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
                    if (index < doneCount) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    } else if (index == doneCount) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    }
                }
                Text(
                    text = stringResource(item),
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (index <= doneCount) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
