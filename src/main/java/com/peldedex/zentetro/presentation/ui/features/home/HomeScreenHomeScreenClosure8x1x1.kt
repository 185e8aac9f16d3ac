/*
 * Collects calendar prompt effects and turns each navigate request into a push of a new Calendar
 * screen onto the navigator.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarScreen
import com.peldedex.zentetro.presentation.ui.features.calendar.prompt.CalendarPromptContract
import kotlinx.coroutines.flow.FlowCollector

/** Pushes a fresh Calendar screen when the calendar prompt asks for it. */
internal class HomeScreenHomeScreenClosure8x1x1(
    private val navigator: Navigator,
) : FlowCollector<CalendarPromptContract.Effect> {

    override suspend fun emit(value: CalendarPromptContract.Effect) {
        when (value) {
            // Each effect pushes a new instance, so repeated effects stack several Calendar
            // screens.
            CalendarPromptContract.Effect.NavigateToCalendar -> navigator.push(CalendarScreen())
        }
    }
}
