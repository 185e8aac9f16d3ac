package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.calendar_section_calendar

/** The calendar screen's top bar with a back arrow. */
@Composable
internal fun CalendarTopBar() {
    ZenteTroTopAppBar(
        hasBackNavigation = true,
        title = { Text(stringResource(Res.string.calendar_section_calendar)) },
    )
}
