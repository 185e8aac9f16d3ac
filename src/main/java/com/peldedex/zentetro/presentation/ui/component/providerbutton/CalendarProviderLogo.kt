/*
 * Draws the logo for a calendar provider, passing the caller's modifier to either a bundled Google
 * drawable or the MicrosoftLogo composable.
 */
package com.peldedex.zentetro.presentation.ui.component.providerbutton

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ic_google
import org.jetbrains.compose.resources.painterResource

@Composable
fun CalendarProviderLogo(provider: CalendarProvider, modifier: Modifier = Modifier) {
    when (provider) {
        // A null content description marks the image as decorative, so screen readers skip it.
        CalendarProvider.GOOGLE -> Image(painterResource(Res.drawable.ic_google), null, modifier)
        CalendarProvider.OUTLOOK -> MicrosoftLogo(modifier)
    }
}
