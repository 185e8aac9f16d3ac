package com.peldedex.zentetro.di

import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarViewModel
import com.peldedex.zentetro.presentation.ui.features.calendar.prompt.CalendarPromptViewModel
import com.peldedex.zentetro.presentation.ui.features.calendarnudge.CalendarNudgeViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgHubViewModel
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProviderImpl
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountListViewModel
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsViewModel
import com.peldedex.zentetro.presentation.ui.features.share.ShareViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory functions that build several view models and the session provider,
// each resolving its dependencies from the Koin scope.

internal fun Scope.createShareViewModel(p: ParametersHolder): ShareViewModel =
    ShareViewModel(
        content = p.get(),
        billingRepository = get(),
        checkFeatureAccessUseCase = get(),
        pdfExporter = get(),
        docxExporter = get(),
        audioExportManager = get(),
        fileShareManager = get(),
        analytics = get()
    )

/**
 * The parameters are ignored; every dependency comes from the scope, so a missing binding surfaces
 * as a Koin resolution error when this view model is first requested, not at startup.
 */
internal fun Scope.createOrgHubViewModel(p: ParametersHolder): OrgHubViewModel =
    OrgHubViewModel(
        repository = get(),
        bootstrapper = get(),
        getUserIdUseCase = get()
    )

/**
 * Takes the read and write company-grouping use cases together, so both must be registered.
 */
internal fun Scope.createMeetingsSettingsViewModel(p: ParametersHolder): MeetingsSettingsViewModel =
    MeetingsSettingsViewModel(
        sessionProvider = get(),
        getConnectedCalendars = get(),
        isCompanyGroupingEnabled = get(),
        setCompanyGroupingEnabled = get()
    )

internal fun Scope.createCalendarPromptViewModel(p: ParametersHolder): CalendarPromptViewModel =
    CalendarPromptViewModel(
        sessionProvider = get(),
        getConnectedCalendarsUseCase = get(),
        settingsRepository = get(),
    )

/**
 * Returns the implementation typed as the SessionProvider interface, so the sessionProvider =
 * get() calls in the view-model factories below resolve only if this builder is registered under
 * SessionProvider rather than SessionProviderImpl.
 */
internal fun Scope.createSessionProvider(p: ParametersHolder): SessionProvider =
    SessionProviderImpl(
        getUserIdUseCase = get(),
        organizationRepository = get(),
        supabase = get(),
    )

/**
 * Needs both Google and Outlook connect and poll use cases plus the raw APIs, so all nine bindings
 * must exist even if the user only connects one calendar.
 */
internal fun Scope.createCalendarViewModel(p: ParametersHolder): CalendarViewModel =
    CalendarViewModel(
        connectGoogleCalendarUseCase = get(),
        connectOutlookUseCase = get(),
        pollGoogleCalendarConnectionUseCase = get(),
        pollOutlookConnectionUseCase = get(),
        getConnectedCalendarsUseCase = get(),
        listUpcomingCalendarEventsUseCase = get(),
        sessionProvider = get(),
        googleCalendarApi = get(),
        outlookApi = get(),
    )

/**
 * Shares sessionProvider with the calendar and settings view models; each get() call returns
 * whatever instance the SessionProvider registration hands out.
 */
internal fun Scope.createCalendarNudgeViewModel(p: ParametersHolder): CalendarNudgeViewModel =
    CalendarNudgeViewModel(
        isCompanyGroupingEnabled = get(),
        hydrateNudgeUseCase = get(),
        getPreCallBriefUseCase = get(),
        markNudgeActedUseCase = get(),
        recordingContextProvider = get(),
        recordingManager = get(),
        sessionProvider = get(),
    )

internal fun Scope.createSalesAccountListViewModel(p: ParametersHolder): SalesAccountListViewModel =
    SalesAccountListViewModel(
        repository = get(),
        organizationRepository = get(),
    )
