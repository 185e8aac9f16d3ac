package com.peldedex.zentetro.presentation.ui.features.paywall.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.paywall.model.PaywallFeature
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors

/** One row of the paywall's feature list: a check mark and the feature's text. */
@Composable
fun FeatureListItem(
    feature: PaywallFeature,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = LocalCustomColors.current.blue,
            modifier = Modifier.size(20.dp)
        )
        Text(text = feature.text, style = MaterialTheme.typography.bodyLarge)
    }
}
