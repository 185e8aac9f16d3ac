/*
 * Builds calendar, calendar nudge, organization, Outlook, Google Calendar and usage use cases, one
 * factory function per type. Each function takes a Koin Scope and a ParametersHolder and fills
 * every constructor argument with scope.get(). Koin infers the type of each lookup from the
 * constructor parameter it fills. What comes back therefore depends on the definitions the scope
 * can resolve when the factory runs. The functions share no state and can be called in any order.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.domain.usecase.calendar.GetCurrentCalendarEventUseCase
import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.calendar.SetCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.calendarnudge.HydrateNudgeUseCase
import com.peldedex.zentetro.domain.usecase.calendarnudge.MarkNudgeActedUseCase
import com.peldedex.zentetro.domain.usecase.features.calendarnudge.GetPreCallBriefUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.MarkRecordingAiPoweredUseCase
import com.peldedex.zentetro.domain.usecase.google.ConnectGoogleCalendarUseCase
import com.peldedex.zentetro.domain.usecase.google.PollGoogleCalendarConnectionUseCase
import com.peldedex.zentetro.domain.usecase.organization.AcceptInviteUseCase
import com.peldedex.zentetro.domain.usecase.organization.CreateOrgUseCase
import com.peldedex.zentetro.domain.usecase.organization.InviteMemberUseCase
import com.peldedex.zentetro.domain.usecase.organization.ListPendingInvitesUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveSharedRecordingsUseCase
import com.peldedex.zentetro.domain.usecase.organization.RemoveMemberUseCase
import com.peldedex.zentetro.domain.usecase.organization.ShareRecordingUseCase
import com.peldedex.zentetro.domain.usecase.organization.UnshareRecordingUseCase
import com.peldedex.zentetro.domain.usecase.outlook.ConnectOutlookUseCase
import com.peldedex.zentetro.domain.usecase.outlook.ListUpcomingCalendarEventsUseCase
import com.peldedex.zentetro.domain.usecase.outlook.PollOutlookConnectionUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Factory bodies for the use cases registered in useCaseModule.

private fun makeMarkRecordingAiPoweredUseCase(scope: Scope, parametersHolder: ParametersHolder): MarkRecordingAiPoweredUseCase = MarkRecordingAiPoweredUseCase(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
        )

/**
 * One argument, resolved by the type of CreateOrgUseCase's only constructor parameter; if the
 * scope has no definition for that type, Koin throws during resolution and no use case is built.
 */
private fun makeCreateOrgUseCase(scope: Scope, parametersHolder: ParametersHolder): CreateOrgUseCase = CreateOrgUseCase(
            scope.get(),
        )

/**
 * Same single-lookup shape as the other organization factories; adding a constructor parameter to
 * InviteMemberUseCase requires another scope.get() here, or the call will not compile.
 */
private fun makeInviteMemberUseCase(scope: Scope, parametersHolder: ParametersHolder): InviteMemberUseCase = InviteMemberUseCase(
            scope.get(),
        )

private fun makeListPendingInvitesUseCase(scope: Scope, parametersHolder: ParametersHolder): ListPendingInvitesUseCase = ListPendingInvitesUseCase(
            scope.get(),
        )

private fun makeAcceptInviteUseCase(scope: Scope, parametersHolder: ParametersHolder): AcceptInviteUseCase = AcceptInviteUseCase(
            scope.get(),
        )

private fun makeRemoveMemberUseCase(scope: Scope, parametersHolder: ParametersHolder): RemoveMemberUseCase = RemoveMemberUseCase(
            scope.get(),
        )

private fun makeShareRecordingUseCase(scope: Scope, parametersHolder: ParametersHolder): ShareRecordingUseCase = ShareRecordingUseCase(
            scope.get(),
        )

private fun makeUnshareRecordingUseCase(scope: Scope, parametersHolder: ParametersHolder): UnshareRecordingUseCase = UnshareRecordingUseCase(
            scope.get(),
        )

private fun makeObserveSharedRecordingsUseCase(scope: Scope, parametersHolder: ParametersHolder): ObserveSharedRecordingsUseCase = ObserveSharedRecordingsUseCase(
            scope.get(),
        )

/**
 * Whether the dependency is shared or fresh per call is decided by how its own definition is
 * registered, not by this factory.
 */
private fun makeConnectOutlookUseCase(scope: Scope, parametersHolder: ParametersHolder): ConnectOutlookUseCase = ConnectOutlookUseCase(
            scope.get(),
        )

private fun makePollOutlookConnectionUseCase(scope: Scope, parametersHolder: ParametersHolder): PollOutlookConnectionUseCase = PollOutlookConnectionUseCase(
            scope.get(),
        )

private fun makeListUpcomingCalendarEventsUseCase(scope: Scope, parametersHolder: ParametersHolder): ListUpcomingCalendarEventsUseCase = ListUpcomingCalendarEventsUseCase(
            scope.get(),
        )

/**
 * The Google Calendar connect and poll factories mirror the Outlook pair, each making one lookup
 * for its single dependency.
 */
private fun makeConnectGoogleCalendarUseCase(scope: Scope, parametersHolder: ParametersHolder): ConnectGoogleCalendarUseCase = ConnectGoogleCalendarUseCase(
            scope.get(),
        )

private fun makePollGoogleCalendarConnectionUseCase(scope: Scope, parametersHolder: ParametersHolder): PollGoogleCalendarConnectionUseCase = PollGoogleCalendarConnectionUseCase(
            scope.get(),
        )

/**
 * Two lookups, made in argument order, each inferred from its own parameter type; if both
 * parameters had the same type, both would get whatever the scope returns for that type.
 */
private fun makeGetConnectedCalendarsUseCase(scope: Scope, parametersHolder: ParametersHolder): GetConnectedCalendarsUseCase = GetConnectedCalendarsUseCase(
            scope.get(),
            scope.get(),
        )

/**
 * Resolves two dependencies in order; a failure in the second lookup happens after the first was
 * already resolved, so any side effects of creating the first still occur.
 */
private fun makeGetCurrentCalendarEventUseCase(scope: Scope, parametersHolder: ParametersHolder): GetCurrentCalendarEventUseCase = GetCurrentCalendarEventUseCase(
            scope.get(),
            scope.get(),
        )

/**
 * Three separate lookups, the most of any factory here apart from the four-argument recording
 * factory above. If any one type is missing from the scope, for example the third, resolution
 * throws at that point and the use case is never constructed.
 */
private fun makeIsCompanyGroupingEnabledUseCase(scope: Scope, parametersHolder: ParametersHolder): IsCompanyGroupingEnabledUseCase = IsCompanyGroupingEnabledUseCase(
            scope.get(),
            scope.get(),
            scope.get(),
        )

/**
 * Takes one dependency, while its counterpart IsCompanyGroupingEnabledUseCase takes three, so the
 * two are wired independently.
 */
private fun makeSetCompanyGroupingEnabledUseCase(scope: Scope, parametersHolder: ParametersHolder): SetCompanyGroupingEnabledUseCase = SetCompanyGroupingEnabledUseCase(
            scope.get(),
        )

private fun makeHydrateNudgeUseCase(scope: Scope, parametersHolder: ParametersHolder): HydrateNudgeUseCase = HydrateNudgeUseCase(
            scope.get(),
        )

private fun makeMarkNudgeActedUseCase(scope: Scope, parametersHolder: ParametersHolder): MarkNudgeActedUseCase = MarkNudgeActedUseCase(
            scope.get(),
        )

/**
 * Last factory, with the same single-lookup pattern; the result is only as available as its one
 * dependency in the calling scope.
 */
private fun makeGetPreCallBriefUseCase(scope: Scope, parametersHolder: ParametersHolder): GetPreCallBriefUseCase = GetPreCallBriefUseCase(
            scope.get(),
        )
