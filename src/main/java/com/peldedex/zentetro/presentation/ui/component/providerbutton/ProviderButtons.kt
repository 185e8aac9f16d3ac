package com.peldedex.zentetro.presentation.ui.component.providerbutton

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingIndicator

/** "Continue with Google": the Google mark and [text]; a spinner replaces the mark while [isLoading]. */
@Composable
fun GoogleButtonUI(
    onClick: () -> Unit,
    enabled: Boolean,
    isLoading: Boolean,
    text: String,
) = ProviderButton(CalendarProvider.GOOGLE, onClick, enabled, isLoading, text)

/** "Continue with Microsoft": the Microsoft mark and [text]; a spinner replaces the mark while [isLoading]. */
@Composable
fun MicrosoftButtonUI(
    onClick: () -> Unit,
    enabled: Boolean,
    isLoading: Boolean,
    text: String,
) = ProviderButton(CalendarProvider.OUTLOOK, onClick, enabled, isLoading, text)

@Composable
private fun ProviderButton(
    provider: CalendarProvider,
    onClick: () -> Unit,
    enabled: Boolean,
    isLoading: Boolean,
    text: String,
) {
    // Disabled while loading, so a second tap cannot start another sign-in.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        shape = RoundedCornerShape(12.dp),
    ) {
        // The spinner has the same 20 dp as the logo, so the text does not shift when loading
        // starts or ends.
        if (isLoading) {
            ZenteTroLoadingIndicator(modifier = Modifier.size(20.dp))
        } else {
            // The Microsoft button draws the OUTLOOK provider's logo, as passed by
            // MicrosoftButtonUI.
            CalendarProviderLogo(provider, Modifier.size(20.dp))
        }
        Spacer(Modifier.width(10.dp))
        Text(text = text, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    }
}
