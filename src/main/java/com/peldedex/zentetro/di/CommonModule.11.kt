/*
 * Each private extension on Koin's Scope builds one use case and pulls every constructor argument
 * from that scope with get(), so nothing is created until the function runs. The settings and
 * Supabase readers pair one repository or client with a dispatcher. The record and insight use
 * cases take only repositories. The subscription check depends on the feature-access use case.
 * Every lookup is by the parameter's declared type, so each such type needs a binding in the
 * scope, or resolution fails when that get() runs.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.account.CheckSubscriptionLimitUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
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
import io.github.jan.supabase.SupabaseClient
import org.koin.core.scope.Scope

// Factory functions that build use cases from a Koin scope by resolving
// their repositories, clients and dispatcher.

private fun Scope.createSaveUsernameUseCase(): SaveUsernameUseCase {
    // The explicit type argument names the same type the constructor would infer, while later
    // functions rely on inference alone.
    val repository = get<SettingsRepository>()
    return SaveUsernameUseCase(settingsRepository = repository, dispatcher = get())
}

private fun Scope.createGetAppThemeUseCase(): GetAppThemeUseCase {
    val repository = get<SettingsRepository>()
    return GetAppThemeUseCase(settingsRepository = repository, dispatcher = get())
}

private fun Scope.createGetIncludeTimestampUseCase(): GetIncludeTimestampUseCase {
    val repository = get<SettingsRepository>()
    return GetIncludeTimestampUseCase(settingsRepository = repository, dispatcher = get())
}

private fun Scope.createGetUserIdUseCase(): GetUserIdUseCase {
    // Both account readers take the Supabase client rather than a repository, so they depend on a
    // SupabaseClient binding in the scope.
    val client = get<SupabaseClient>()
    return GetUserIdUseCase(supabaseClient = client, dispatcher = get())
}

private fun Scope.createGetProfileNameUseCase(): GetProfileNameUseCase {
    val client = get<SupabaseClient>()
    return GetProfileNameUseCase(supabaseClient = client, dispatcher = get())
}

private fun Scope.createGetOnboardingStateUseCase(): GetOnboardingStateUseCase {
    val repository = get<SettingsRepository>()
    return GetOnboardingStateUseCase(settingsRepository = repository, dispatcher = get())
}

/**
 * The save path receives a dispatcher, while the finalize, keep-notes and update-notes factories
 * below pass none.
 */
private fun Scope.createSaveRecordingTranscriptUseCase(): SaveRecordingTranscriptUseCase =
    SaveRecordingTranscriptUseCase(recordRepository = get(), dispatcher = get())

private fun Scope.createFinalizeRecordingUseCase(): FinalizeRecordingUseCase =
    FinalizeRecordingUseCase(recordRepository = get())

/**
 * All three repositories are resolved independently, and if any one is unbound, the whole use case
 * fails to build.
 */
private fun Scope.createKeepNotesAsTextNoteUseCase(): KeepNotesAsTextNoteUseCase =
    KeepNotesAsTextNoteUseCase(
        recordRepository = get(),
        noteDraftRepository = get(),
        labelRepository = get()
    )

private fun Scope.createUpdateUserNotesUseCase(): UpdateUserNotesUseCase =
    UpdateUserNotesUseCase(recordRepository = get(), noteDraftRepository = get())

/**
 * planLimitsRepository is resolved from the scope like the repositories, so it has to be bound as its own
 * definition.
 */
private fun Scope.createRequestFullTranscriptionUseCase(): RequestFullTranscriptionUseCase =
    RequestFullTranscriptionUseCase(recordRepository = get(), planLimitsRepository = get())

/**
 * Both insight repositories come from the scope by their parameter types and are not constructed
 * here.
 */
private fun Scope.createUpdateSummaryWithNotesUseCase(): UpdateSummaryWithNotesUseCase =
    UpdateSummaryWithNotesUseCase(insightGeneratorRepository = get(), insightRepository = get())

/**
 * Remote and local sources meet here: the Supabase client and the zenteTroDatabase both come from
 * the same scope.
 */
private fun Scope.createGetAppRemoteConfigUseCase(): GetAppRemoteConfigUseCase =
    GetAppRemoteConfigUseCase(
        supabaseClient = get(),
        zenteTroDatabase = get(),
        dispatcher = get()
    )

/**
 * The feature-access use case is itself resolved from the scope, so CheckFeatureAccessUseCase
 * needs its own definition. Because get() runs only when this factory runs, the order of
 * declarations does not matter.
 */
private fun Scope.createCheckSubscriptionLimitUseCase(): CheckSubscriptionLimitUseCase =
    CheckSubscriptionLimitUseCase(
        checkFeatureAccessUseCase = get(),
        dispatcher = get()
    )

/**
 * A database handle is resolved alongside the billing, usage and AI-powered recording
 * repositories, and each get() call matches one parameter by its declared type.
 */
private fun Scope.createCheckFeatureAccessUseCase(): CheckFeatureAccessUseCase =
    CheckFeatureAccessUseCase(
        billingRepository = get(),
        usageRepository = get(),
        aiPoweredRecordingRepository = get(),
        database = get(),
        dispatcher = get()
    )

/**
 * The usage repository type is shared with CheckFeatureAccessUseCase, so both resolve through the
 * same usageRepository binding.
 */
private fun Scope.createConsumeUsageUseCase(): ConsumeUsageUseCase =
    ConsumeUsageUseCase(
        usageRepository = get(),
        dispatcher = get()
    )
