/*
 * Maps each meetings-settings effect to a push of a new screen instance on the navigator passed in
 * at construction, so the flow being collected drives navigation directly.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import cafe.adriel.voyager.navigator.Navigator

import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarScreen
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountListScreen
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsContract

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects meetings settings effects and turns them into Voyager [Navigator] pushes.
 */
internal class SettingsScreenSettingsScreenClosure5x1x1(
    private val navigator: Navigator,
) : FlowCollector<MeetingsSettingsContract.Effect> {
    /**
     * Runs once per emitted effect, and each push stacks a fresh screen on top, so two identical
     * effects in a row leave two copies of the same screen on the back stack.
     */
    override suspend fun emit(value: MeetingsSettingsContract.Effect) {
        when (value) {
            MeetingsSettingsContract.Effect.NavigateToCalendar ->
                navigator.push(CalendarScreen())

            // Accounts navigation opens the sales account list, not the account profile screen
            // used by the general settings collector.
            MeetingsSettingsContract.Effect.NavigateToAccounts ->
                navigator.push(SalesAccountListScreen())
        }
    }
}
