package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.share.ObserveSharedWithMeEntryUseCase
import com.peldedex.zentetro.presentation.ui.features.chat.ChatScreenViewModel
import com.peldedex.zentetro.presentation.ui.features.chat.ChatSource
import com.peldedex.zentetro.presentation.ui.features.folders.FoldersViewModel
import com.peldedex.zentetro.presentation.ui.features.labels.SelectLabelsViewModel
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkViewModel
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedWithMeViewModel
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Private factory functions that build the view models and use cases registered in the view model module.
// Each function resolves its dependencies from the scope and reads any runtime parameters.

internal fun Scope.createChatScreenViewModel(params: ParametersHolder): ChatScreenViewModel {
    // The recording id is required and a missing one fails resolution. The initial chat id
    // may be absent and then passes null, and a missing ChatSource falls back to OwnNote, so
    // callers that open their own chat pass only the id.
    return ChatScreenViewModel(
        chatRepository = get(),
        recordRepository = get(),
        chatMessageRepository = get(),
        coinRepository = get(),
        billingRepository = get(),
        preferenceRepository = get(),
        analyticsHelper = get(),
        getAppRemoteConfigUseCase = get(),
        checkFeatureAccessUseCase = get(),
        noteFeatureFlagsProvider = get(),
        getProfileNameUseCase = get(),
        askFlags = get(),
        getAskQuotaUseCase = get(),
        completeTipUseCase = get(),
        sharedWithMeRepository = get(),
        recordingId = params.get(),
        initialChatId = params.getOrNull(),
        source = params.getOrNull<ChatSource>() ?: ChatSource.OwnNote,
    )
}

/**
 * recordingId must be supplied as a runtime parameter, because params.get() fails when it is absent.
 */
internal fun Scope.createSelectLabelsViewModel(params: ParametersHolder): SelectLabelsViewModel {
    return SelectLabelsViewModel(
        labelRepository = get(),
        recordingId = params.get()
    )
}

internal fun Scope.createFoldersViewModel(params: ParametersHolder): FoldersViewModel {
    return FoldersViewModel(
        labelRepository = get(),
        analyticsHelper = get(),
        completeTipUseCase = get(),
        sharedWithMeEntry = get(),
    )
}

/**
 * The use case gets a new instance on each call, so shared-with-me state is held only by the flow
 * it returns, not by this factory.
 */
internal fun Scope.createObserveSharedWithMeEntryUseCase(params: ParametersHolder): ObserveSharedWithMeEntryUseCase {
    return ObserveSharedWithMeEntryUseCase(
        repository = get(),
        flagsProvider = get(),
    )
}

/**
 * Both dependencies are resolved once, when the factory runs. The lambdas capture those instances,
 * so each call to them reads the current session and flag state instead of a value fixed at
 * construction.
 */
internal fun Scope.createSharedNoteLinkViewModel(params: ParametersHolder): SharedNoteLinkViewModel {
    val accountRepository = get<AccountRepository>()
    val flags = get<NoteFeatureFlagsProvider>()
    return SharedNoteLinkViewModel(
        deeplinkHelper = get(),
        sessions = { LinkSessionFlow(accountRepository.getSessionStatus()) },
        enabled = { flags.current().sharedWithMeEnabled },
    )
}

/**
 * The parameters are ignored. The signature matches the other factories so that all of them
 * register the same way.
 */
internal fun Scope.createSharedWithMeViewModel(params: ParametersHolder): SharedWithMeViewModel {
    return SharedWithMeViewModel(
        repository = get(),
        analyticsHelper = get(),
    )
}
