/*
 * Koin scope factories that build the sales account, diagnostics, organization and note-sharing
 * view models. Each pulls its services from the scope with get() and reads any caller-supplied
 * argument from the ParametersHolder by its type.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.presentation.ui.features.organization.EnterInviteCodeViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgCreateViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteArgs
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgMembersViewModel
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountDetailViewModel
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountEditViewModel
import com.peldedex.zentetro.presentation.ui.features.sharepeople.SharePeopleArgs
import com.peldedex.zentetro.presentation.ui.features.sharepeople.SharePeopleViewModel
import com.peldedex.zentetro.presentation.ui.features.usagediagnostics.UsageDiagnosticsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The account id is read with get, so the caller must pass a String parameter, unlike the edit
 * factory below.
 */
internal fun Scope.salesAccountDetailViewModelFactory(params: ParametersHolder): SalesAccountDetailViewModel =
    SalesAccountDetailViewModel(
        accountId = params.get<String>(),
        repository = get(),
        meetingRecordingContextProvider = get(),
    )

/**
 * getOrNull yields null when the caller passes no String, so the view model can be built without
 * an account id.
 */
internal fun Scope.salesAccountEditViewModelFactory(params: ParametersHolder): SalesAccountEditViewModel =
    SalesAccountEditViewModel(
        accountId = params.getOrNull<String>(),
        repository = get(),
        organizationRepository = get(),
    )

/**
 * The parameters are ignored; only the replay consent manager comes from the scope.
 */
internal fun Scope.usageDiagnosticsViewModelFactory(params: ParametersHolder): UsageDiagnosticsViewModel =
    UsageDiagnosticsViewModel(
        replayConsentManager = get(),
    )

internal fun Scope.orgCreateViewModelFactory(params: ParametersHolder): OrgCreateViewModel =
    OrgCreateViewModel(
        createOrgUseCase = get(),
    )

/**
 * The org id is the only value taken from the caller; the other three arguments come from the
 * scope.
 */
internal fun Scope.orgMembersViewModelFactory(params: ParametersHolder): OrgMembersViewModel =
    OrgMembersViewModel(
        organizationRepository = get(),
        removeMemberUseCase = get(),
        getUserIdUseCase = get(),
        orgId = params.get<String>(),
    )

internal fun Scope.orgInviteViewModelFactory(params: ParametersHolder): OrgInviteViewModel {
    // Resolved up front so the suspend handlers below capture these instances
    val getProfileName: GetProfileNameUseCase = get()
    // The current user info can be null, and then the accountEmail lambda returns a null email.
    val accountRepository: AccountRepository = get()
    // Both lambdas run only when the view model calls them, so each call queries again. A failed
    // profile-name result becomes null through getOrNull.
    return OrgInviteViewModel(
        inviteMemberUseCase = get(),
        createOrganizationUseCase = get(),
        organizationRepository = get(),
        analyticsHelper = get(),
        args = params.get<OrgInviteArgs>(),
        profileName = { getProfileName(Unit).getOrNull() },
        accountEmail = { accountRepository.getCurrentUserInfo()?.email },
    )
}

/**
 * Each dependency is resolved into a typed local before construction, so a missing binding fails
 * here, before the view model exists.
 */
internal fun Scope.sharePeopleViewModelFactory(params: ParametersHolder): SharePeopleViewModel {
    val notePeopleShareRepository: com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository = get()
    val recordingAttendeeRepository: com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository = get()
    val noteFeatureFlagsProvider: com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider = get()
    val analyticsHelper: com.peldedex.zentetro.analytics.AnalyticsHelper = get()
    val noteAccessRepository: com.peldedex.zentetro.domain.repository.share.NoteAccessRepository = get()
    // The caller must pass a SharePeopleArgs value, since get reads the parameter of that type.
    val args = params.get<SharePeopleArgs>()
    return SharePeopleViewModel(
        repository = notePeopleShareRepository,
        attendeeRepository = recordingAttendeeRepository,
        flagsProvider = noteFeatureFlagsProvider,
        analyticsHelper = analyticsHelper,
        args = args,
        accessRepository = noteAccessRepository,
    )
}

/**
 * No caller parameters are read; both collaborators come from the scope.
 */
internal fun Scope.enterInviteCodeViewModelFactory(params: ParametersHolder): EnterInviteCodeViewModel =
    EnterInviteCodeViewModel(
        acceptInviteUseCase = get(),
        organizationBootstrapper = get(),
    )
