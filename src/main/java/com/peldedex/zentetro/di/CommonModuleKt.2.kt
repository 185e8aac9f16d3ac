/*
 * Koin factory functions that build the share, stats, ask and flag components. Each one takes the
 * resolving Scope and the call's ParametersHolder and asks the scope for every dependency by type,
 * so each required type must already be registered when the factory runs. Only createAskViewModel
 * reads caller parameters; all the others ignore params. The ask repository and the ask history
 * repository both request an AskInFlightRegistry, so they share its state only if that type is
 * registered once for the scope.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.local.repository.ChatMessageRepository
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.NotePeopleShareRepositoryImpl
import com.peldedex.zentetro.data.local.repository.ShareRepositoryImpl
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.ask.AskHistoryRepositoryImpl
import com.peldedex.zentetro.data.local.repository.ask.AskInFlightRegistry
import com.peldedex.zentetro.data.local.repository.ask.AskRepositoryImpl
import com.peldedex.zentetro.data.local.repository.flags.AskFeatureFlagsProviderImpl
import com.peldedex.zentetro.data.local.repository.flags.CustomPaywallFlagProviderImpl
import com.peldedex.zentetro.data.local.repository.share.NoteAccessRepositoryImpl
import com.peldedex.zentetro.data.local.repository.stats.UserStatsRepositoryImpl
import com.peldedex.zentetro.data.remote.ask.AskApiImpl
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.flags.CustomPaywallFlagProvider
import com.peldedex.zentetro.domain.repository.local.ask.AskHistoryRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.remote.AskApi
import com.peldedex.zentetro.domain.repository.share.NoteAccessRepository
import com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.features.ask.AskQuotaStore
import com.peldedex.zentetro.domain.usecase.features.ask.GetAskQuotaUseCase
import com.peldedex.zentetro.presentation.ui.features.ask.AskViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The single dependency is inferred from ShareRepositoryImpl's constructor parameter type and
 * resolved from the scope.
 */
internal fun createShareRepository(
    scope: Scope, params: ParametersHolder
) : ShareRepository = ShareRepositoryImpl(scope.get())

internal fun createNotePeopleShareRepository(
    scope: Scope, params: ParametersHolder
) : NotePeopleShareRepository = NotePeopleShareRepositoryImpl(scope.get())

internal fun createNoteAccessRepository(
    scope: Scope, params: ParametersHolder
) : NoteAccessRepository = NoteAccessRepositoryImpl(scope.get())

/**
 * The explicit type argument on the third argument makes Koin look up the
 * UserPreferencesRepository binding by that exact type, whatever the constructor parameter
 * declares.
 */
internal fun createUserStatsRepository(
    scope: Scope, params: ParametersHolder
) : UserStatsRepository = UserStatsRepositoryImpl(
    scope.get(),
    scope.get(),
    scope.get<UserPreferencesRepository>(),
    scope.get(),
)

/**
 * The endpoint is built by appending the function path to the configured project URL, so that URL
 * must have no trailing slash or the path will contain a double slash.
 */
internal fun createAskApi(
    scope: Scope, params: ParametersHolder
) : AskApi = AskApiImpl(
    scope.get(),
    scope.get(),
    scope.get(),
    BuildKonfig.SUPABASE_PROJECT_URL + "/functions/v1/ask-anything",
)

internal fun createAskFeatureFlagsProvider(
    scope: Scope, params: ParametersHolder
) : AskFeatureFlagsProvider = AskFeatureFlagsProviderImpl(scope.get())

internal fun createCustomPaywallFlagProvider(
    scope: Scope, params: ParametersHolder
) : CustomPaywallFlagProvider = CustomPaywallFlagProviderImpl(scope.get())

/** Quota store that keeps following the latest quota reported by the chat messages. */
internal fun createAskQuotaStore(
    scope: Scope, params: ParametersHolder
) : AskQuotaStore = AskQuotaStore().apply {
    // The ChatMessageRepository is resolved and followed while the store is being built, so it
    // must be resolvable before the first request for AskQuotaStore.
    follow(scope.get<ChatMessageRepository>().latestQuota)
}

/**
 * The factory takes no dependencies and returns a fresh registry on each call, so a single shared
 * instance exists only if the binding is registered once.
 */
internal fun createAskInFlightRegistry(
    scope: Scope, params: ParametersHolder
) : AskInFlightRegistry = AskInFlightRegistry()

/**
 * Passing inFlight by name keeps the registry in the right slot, whatever the order of the three
 * positional dependencies before it.
 */
internal fun createAskHistoryRepository(
    scope: Scope, params: ParametersHolder
) : AskHistoryRepository = AskHistoryRepositoryImpl(
    scope.get(),
    scope.get(),
    scope.get(),
    inFlight = scope.get(),
)

/**
 * Uses the same registry and quota store types as above, so progress and quota it records can be
 * seen by the history repository and GetAskQuotaUseCase.
 */
internal fun createAskRepository(
    scope: Scope, params: ParametersHolder
) :AskRepository = AskRepositoryImpl(
    database = scope.get(),
    askApi = scope.get(),
    quotaStore = scope.get(),
    inFlight = scope.get(),
)

internal fun createGetAskQuotaUseCase(
    scope: Scope, params: ParametersHolder
) : GetAskQuotaUseCase = GetAskQuotaUseCase(scope.get(), scope.get())

/**
 * The caller must pass origin and startVoice through parametersOf. initialThreadId is read with
 * getOrNull, so it may be left out and then arrives as null. isSubscribed receives the billing
 * repository's isSubscribed property, not the repository itself.
 */
internal fun createAskViewModel(
    scope: Scope, params: ParametersHolder
) : AskViewModel = AskViewModel(
    origin = params.get(),
    initialThreadId = params.getOrNull(),
    startVoice = params.get(),
    askRepository = scope.get(),
    historyRepository = scope.get(),
    getAskQuota = scope.get(),
    labelRepository = scope.get(),
    recordRepository = scope.get(),
    userPrefs = scope.get<UserPreferencesRepository>(),
    isSubscribed = scope.get<IBillingRepository>().isSubscribed,
    askFlags = scope.get(),
    noteFlags = scope.get(),
    feedbackRepository = scope.get(),
    analytics = scope.get(),
    completeTip = scope.get(),
)
