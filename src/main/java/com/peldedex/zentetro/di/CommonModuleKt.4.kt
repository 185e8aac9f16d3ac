package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.account.SessionResyncCoordinator
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskHistoryRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.domain.usecase.share.SharedWithMeSessionSync
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Builds the coordinator that resyncs all per-account local data when the session changes.
// Dependencies are resolved in this order before being passed to the constructor.
internal fun Scope.createSessionResyncCoordinator(parameters: ParametersHolder): SessionResyncCoordinator {
    val accountRepository: AccountRepository = get()
    val labelRepository: LabelRepository = get()
    val favouriteInsightRepository: FavouriteInsightRepository = get()
    val customPromptRepository: CustomPromptRepository = get()
    val insightPromptRepository: InsightPromptRepository = get()
    val usageRepository: UsageRepository = get()
    val billingRepository: IBillingRepository = get()
    val userStatsRepository: UserStatsRepository = get()
    val userPreferencesRepository: UserPreferencesRepository = get()
    val shortcutsManager: ShortcutsManager = get()
    val askHistoryRepository: AskHistoryRepository = get()
    val sharedWithMeRepository: SharedWithMeRepository = get()
    // Arguments go in constructor order, which puts askHistoryRepository before shortcutsManager
    // even though they are resolved the other way round.
    return SessionResyncCoordinator(
        accountRepository,
        labelRepository,
        favouriteInsightRepository,
        customPromptRepository,
        insightPromptRepository,
        usageRepository,
        billingRepository,
        userStatsRepository,
        userPreferencesRepository,
        askHistoryRepository,
        shortcutsManager,
        sharedWithMeRepository
    )
}

// Builds the shared-with-me sync fed by the ids of signed-in users and starts it
// in its own supervised background scope.
internal fun Scope.createSharedWithMeSessionSync(parameters: ParametersHolder): SharedWithMeSessionSync {
    val accountRepository: AccountRepository = get()
    // The session's user id is re-emitted through a plain flow builder, so each collector of
    // signedInUserIds starts its own collection of the account flow.
    val signedInUserIds: Flow<String> = flow {
        accountRepository.getSessionStatus()?.collect { status -> emit((status as? SessionStatus.Authenticated)?.session?.user?.id) }
    }
        .filter { !it.isNullOrBlank() }
        .map { it.orEmpty() }
    // The sync is built before it is started, so the same instance that is returned is the one
    // running in the background.
    val sync = SharedWithMeSessionSync(
        signedInUserIds,
        get<NoteFeatureFlagsProvider>(),
        get<SharedWithMeRepository>()
    )
    // The scope is created here and its handle never kept, so the launched run() is not
    // cancelled with the Koin scope; the SupervisorJob only stops a failure from reaching a
    // parent.
    CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
        sync.run()
    }
    return sync
}
