/*
 * Builds presentation-layer objects for Koin definitions. Each Scope extension constructs one
 * object with named arguments, and each get() resolves the registered instance whose type matches
 * that constructor parameter. Koin throws at resolution time if no matching instance is
 * registered. Only the share view model reads a runtime value from the ParametersHolder; the
 * others ignore p. The meetings settings, calendar prompt, calendar and calendar nudge view models
 * all need a SessionProvider, which createSessionProvider builds.
 */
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
        shareContent = p.get(),
        billingRepository = get(),
        checkFeatureAccessUseCase = get(),
        pdfExporter = get(),
        docxExporter = get(),
        audioExportManager = get(),
        fileShareManager = get(),
        analyticsHelper = get()
    )

/**
 * Ignores p, so parameters passed when requesting this view model have no effect.
 */
internal fun Scope.createOrgHubViewModel(p: ParametersHolder): OrgHubViewModel =
    OrgHubViewModel(
        organizationRepository = get(),
        organizationBootstrapper = get(),
        getUserIdUseCase = get()
    )

/**
 * The company-grouping getter and setter are resolved separately by type, so each needs its own
 * registered definition.
 */
internal fun Scope.createMeetingsSettingsViewModel(p: ParametersHolder): MeetingsSettingsViewModel =
    MeetingsSettingsViewModel(
        sessionProvider = get(),
        getConnectedCalendars = get(),
        isCompanyGroupingEnabled = get(),
        setCompanyGroupingEnabled = get()
    )

/**
 * Shares the session provider and connected-calendar lookup with the meetings settings view model,
 * and adds the settings repository.
 */
internal fun Scope.createCalendarPromptViewModel(p: ParametersHolder): CalendarPromptViewModel =
    CalendarPromptViewModel(
        sessionProvider = get(),
        getConnectedCalendars = get(),
        settingsRepository = get(),
    )

/**
 * Its declared return type is the SessionProvider interface, so a definition lambda calling it
 * infers SessionProvider rather than SessionProviderImpl, and consumers' get() resolves through
 * the interface.
 */
internal fun Scope.createSessionProvider(p: ParametersHolder): SessionProvider =
    SessionProviderImpl(
        getUserIdUseCase = get(),
        organizationRepository = get(),
        supabase = get(),
    )

/**
 * Google and Outlook each get their own connect, poll and API dependencies, resolved independently
 * by type.
 */
internal fun Scope.createCalendarViewModel(p: ParametersHolder): CalendarViewModel =
    CalendarViewModel(
        connectGoogle = get(),
        connectOutlook = get(),
        pollGoogle = get(),
        pollOutlook = get(),
        getConnected = get(),
        listUpcoming = get(),
        sessionProvider = get(),
        googleApi = get(),
        outlookApi = get(),
    )

/**
 * Combines nudge, brief and recording dependencies with the session provider, all from the scope.
 */
internal fun Scope.createCalendarNudgeViewModel(p: ParametersHolder): CalendarNudgeViewModel =
    CalendarNudgeViewModel(
        isCompanyGroupingEnabled = get(),
        hydrateNudge = get(),
        getPreCallBrief = get(),
        markNudgeActed = get(),
        meetingRecordingContextProvider = get(),
        audioRecordingManager = get(),
        sessionProvider = get(),
    )

/**
 * Needs only the account repository and the organization repository.
 */
internal fun Scope.createSalesAccountListViewModel(p: ParametersHolder): SalesAccountListViewModel =
    SalesAccountListViewModel(
        repository = get(),
        organizationRepository = get(),
    )
