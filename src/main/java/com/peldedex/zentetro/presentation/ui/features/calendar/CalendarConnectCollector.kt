/*
 * Turns each deeplink emission into a calendar-connect consume call on the shared helper.
 */
package com.peldedex.zentetro.presentation.ui.features.calendar

import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import kotlinx.coroutines.flow.FlowCollector

// Consumes the calendar-connect deeplink on every deeplink emission.
internal class CalendarConnectCollector(
    private val deeplinkHelper: AppDeeplinkHelper,
) : FlowCollector<String?> {
    /**
     * The emitted value, including null, is never inspected, so every emission consumes the same
     * way.
     */
    override suspend fun emit(value: String?) {
        deeplinkHelper.consumeCalendarConnect()
    }
}
