/*
 * Registers the app's use-case classes in a Koin module so that other definitions and screens can
 * obtain them by injection. The extension function adds definitions to whatever Module it is
 * called on, and nothing is built until the graph resolves a type. Most entries use factoryOf,
 * which fills every constructor parameter from the graph. Three entries use a lambda that fills
 * only the arguments it passes. Because each entry is a factory, no instance is shared between two
 * injection points.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.domain.usecase.calendar.GetCurrentCalendarEventUseCase
import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.calendar.SetCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.calendarnudge.HydrateNudgeUseCase
import com.peldedex.zentetro.domain.usecase.calendarnudge.MarkNudgeActedUseCase
import com.peldedex.zentetro.domain.usecase.features.account.CheckSubscriptionLimitUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.calendarnudge.GetPreCallBriefUseCase
import com.peldedex.zentetro.domain.usecase.features.insight.UpdateSummaryWithNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetIncludeTimestampUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetOnboardingStateUseCase
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.domain.usecase.features.record.KeepNotesAsTextNoteUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.record.SaveRecordingTranscriptUseCase
import com.peldedex.zentetro.domain.usecase.features.record.UpdateUserNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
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
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.Module
import org.koin.dsl.module

// Every use case is registered as a factory, so each injection gets a new instance.
internal fun Module.useCaseModuleDeclaration() {
    // factoryOf reads the constructor reference and calls get() for each of its parameters when an
    // instance is requested. Every parameter type must therefore be declared in a loaded module by
    // then, or resolution throws. Declaration order inside this function does not matter, because
    // lookup happens at resolution time, not here.
    factoryOf(::SaveUsernameUseCase)
    factoryOf(::GetAppThemeUseCase)
    factoryOf(::GetIncludeTimestampUseCase)
    factoryOf(::GetUserIdUseCase)
    factoryOf(::GetProfileNameUseCase)
    factoryOf(::GetOnboardingStateUseCase)
    factoryOf(::SaveRecordingTranscriptUseCase)
    // Use cases with a defaulted parameter (a wait, a clock) are built with the constructor's
    // default, which factoryOf would try to resolve from the graph instead.
    factory { FinalizeRecordingUseCase(get()) }
    // Each get() is resolved by the parameter type at its position in the constructor. Unlike
    // factoryOf, this call is not adapted automatically, so a new required constructor parameter
    // will not compile until another get() is added.
    factory { KeepNotesAsTextNoteUseCase(get(), get(), get()) }
    factoryOf(::UpdateUserNotesUseCase)
    factoryOf(::RequestFullTranscriptionUseCase)
    factoryOf(::UpdateSummaryWithNotesUseCase)
    factoryOf(::GetAppRemoteConfigUseCase)
    factoryOf(::CheckSubscriptionLimitUseCase)
    factoryOf(::CheckFeatureAccessUseCase)
    factoryOf(::ConsumeUsageUseCase)
    factoryOf(::MarkRecordingAiPoweredUseCase)
    factoryOf(::CreateOrgUseCase)
    factoryOf(::InviteMemberUseCase)
    factoryOf(::ListPendingInvitesUseCase)
    factoryOf(::AcceptInviteUseCase)
    factoryOf(::RemoveMemberUseCase)
    factoryOf(::ShareRecordingUseCase)
    factoryOf(::UnshareRecordingUseCase)
    factoryOf(::ObserveSharedRecordingsUseCase)
    factoryOf(::ConnectOutlookUseCase)
    factoryOf(::PollOutlookConnectionUseCase)
    factoryOf(::ListUpcomingCalendarEventsUseCase)
    factoryOf(::ConnectGoogleCalendarUseCase)
    factoryOf(::PollGoogleCalendarConnectionUseCase)
    factoryOf(::GetConnectedCalendarsUseCase)
    // Like the two lambdas above, this passes exactly two graph lookups, each resolved by the type
    // of the parameter in that position. A change to this constructor's parameters has to be
    // mirrored here by hand.
    factory { GetCurrentCalendarEventUseCase(get(), get()) }
    factoryOf(::IsCompanyGroupingEnabledUseCase)
    factoryOf(::SetCompanyGroupingEnabledUseCase)
    // A new instance of each of these is made per request, so anything one keeps in its own fields
    // is not seen by any other holder. State that must be shared has to live in a dependency that
    // the graph provides as a single instance.
    factoryOf(::HydrateNudgeUseCase)
    factoryOf(::MarkNudgeActedUseCase)
    factoryOf(::GetPreCallBriefUseCase)
}
