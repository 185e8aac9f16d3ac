/*
 * Builds domain use cases and the share sheet view model for Koin dependency injection, each
 * factory function taking a Koin scope and resolving every collaborator from it with get. Inside
 * with(scope), each get call looks up a definition in that scope, so every requested type must be
 * bound there or Koin throws when the factory runs. The share sheet factory also takes both use
 * cases built by the functions above from the same scope, so those use case types must be bound
 * before the view model can be created.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository
import com.peldedex.zentetro.domain.repository.attendee.SyncedRecordingFilter
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.share.NoteAccessRepository
import com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveTeamStatusUseCase
import com.peldedex.zentetro.domain.usecase.organization.ShareRecordingUseCase
import com.peldedex.zentetro.domain.usecase.organization.UnshareRecordingUseCase
import com.peldedex.zentetro.platform.email.MailComposer
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.platform.share.ShareManager
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.sharesheet.LeaveSharedNotePort
import com.peldedex.zentetro.presentation.ui.features.sharesheet.PlatformMailComposerPort
import com.peldedex.zentetro.presentation.ui.features.sharesheet.PlatformShareTextPort
import com.peldedex.zentetro.presentation.ui.features.sharesheet.RecordRepositoryShareLinkFlagStore
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetViewModel
import com.peldedex.zentetro.presentation.ui.features.sharesheet.UseCaseConnectedCalendarsReader
import org.koin.dsl.module
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder


/**
 * Resolves five collaborators from the scope and passes them by name, so the order of constructor
 * parameters does not matter here.
 */
internal fun createSyncRecordingAttendeesUseCase(scope: Scope, params: ParametersHolder) = with(scope) {
    SyncRecordingAttendeesUseCase(
        repository = get<RecordingAttendeeRepository>(),
        syncedFilter = get<SyncedRecordingFilter>(),
        flagsProvider = get<NoteFeatureFlagsProvider>(),
        sessionProvider = get<SessionProvider>(),
        konnectivity = get<Konnectivity>(),
    )
}

/**
 * Needs only the organization repository and the session provider from the scope.
 */
internal fun createObserveTeamStatusUseCase(scope: Scope, params: ParametersHolder) = with(scope) {
    ObserveTeamStatusUseCase(
        repository = get<OrganizationRepository>(),
        sessionProvider = get<SessionProvider>(),
    )
}

/**
 * Mixes direct lookups with adapters built here: the record repository, calendars use case, mail
 * composer and share manager are each wrapped in a new store, reader or port on every call, so no
 * two view models share those wrappers.
 */
internal fun createShareSheetViewModel(scope: Scope, params: ParametersHolder) = with(scope) {
    // Because with(scope) makes the scope the receiver, the this passed to SharedNoteLeaver
    // further down is that Koin scope itself, not the view model or this function.
    ShareSheetViewModel(
        shareRepository = get<ShareRepository>(),
        shareLinkFlagStore = RecordRepositoryShareLinkFlagStore(get<RecordRepository>()),
        attendeeRepository = get<RecordingAttendeeRepository>(),
        syncRecordingAttendees = get<SyncRecordingAttendeesUseCase>(),
        observeTeamStatus = get<ObserveTeamStatusUseCase>(),
        shareRecordingUseCase = get<ShareRecordingUseCase>(),
        unshareRecordingUseCase = get<UnshareRecordingUseCase>(),
        organizationRepository = get<OrganizationRepository>(),
        connectedCalendars = UseCaseConnectedCalendarsReader(
            get<GetConnectedCalendarsUseCase>(),
        ),
        sessionProvider = get<SessionProvider>(),
        settingsRepository = get<SettingsRepository>(),
        flagsProvider = get<NoteFeatureFlagsProvider>(),
        konnectivity = get<Konnectivity>(),
        mailComposer = PlatformMailComposerPort(get<MailComposer>()),
        shareTextPort = PlatformShareTextPort(get<ShareManager>()),
        analyticsHelper = get<AnalyticsHelper>(),
        accessRepository = get<NoteAccessRepository>(),
        peopleRepository = get<NotePeopleShareRepository>(),
        // Resolves its dependencies lazily from this factory's scope.
        leaveSharedNote = SharedNoteLeaver(this),
    )
}
