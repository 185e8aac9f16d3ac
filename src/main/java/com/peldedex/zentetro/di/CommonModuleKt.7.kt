/*
 * Builds the app's feature view models inside a Koin scope. Each factory fills the constructor's
 * dependencies with get(), which resolves each one by the parameter's expected type from the same
 * scope. Only the folder and insight factories read values from the ParametersHolder the caller
 * passes in. The other factories accept it but ignore it.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.presentation.ui.features.bank.BankScreenViewModel
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderViewModel
import com.peldedex.zentetro.presentation.ui.features.folders.FolderViewModel
import com.peldedex.zentetro.presentation.ui.features.insight.InsightContract
import com.peldedex.zentetro.presentation.ui.features.insight.InsightViewModel
import com.peldedex.zentetro.presentation.ui.features.insightselection.InsightSelectionViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope


/**
 * The folder's labelId comes from the caller's parameters, looked up by type Long, so the caller
 * must supply a Long when requesting this view model. The five collaborators after it come from
 * the scope.
 */
internal fun Scope.folderViewModel(params: ParametersHolder): FolderViewModel = FolderViewModel(
    labelId = params.get<Long>(),
    observeNoteRows = get(),
    searchNotes = get(),
    labelRepository = get(),
    settingsRepository = get(),
    analyticsHelper = get()
)

/**
 * The parameters are unused here. The view model needs only the label repository and analytics
 * helper from the scope.
 */
internal fun Scope.addToFolderViewModel(parameters: ParametersHolder): AddToFolderViewModel =
    AddToFolderViewModel(
        labelRepository = get(),
        analyticsHelper = get()
    )

// Dependencies in order: coin repository, billing repository, analytics helper, ad controller, global view model.
internal fun Scope.bankScreenViewModel(parameters: ParametersHolder): BankScreenViewModel =
    BankScreenViewModel(
        get(),
        get(),
        get(),
        get(),
        get()
    )

/**
 * Onboarding takes no caller values. All five dependencies, including remote config and favourite
 * insights, come from the scope.
 */
internal fun Scope.onboardingViewModel(parameters: ParametersHolder): OnboardingViewModel =
    OnboardingViewModel(
        analyticsHelper = get(),
        settingsRepository = get(),
        userPreferencesRepository = get(),
        getAppRemoteConfigUseCase = get(),
        favouriteInsightRepository = get()
    )


// The screen arguments arrive as a single InsightContract.Args parameter.
internal fun Scope.insightViewModel(params: ParametersHolder): InsightViewModel {
    // Resolving Args by type means the caller must pass an InsightContract.Args. Its five screen
    // fields feed the first five constructor arguments, and the eleven services after them come
    // from the scope.
    val args = params.get<InsightContract.Args>()
    return InsightViewModel(
        recordingId = args.recordingId,
        insightTypePassed = args.insightType,
        targetLanguagePassed = args.targetLanguage,
        customPromptText = args.customPromptText,
        customPromptTitle = args.customPromptTitle,
        insightRepository = get(),
        insightGeneratorRepository = get(),
        preferenceRepository = get(),
        recordRepository = get(),
        billingRepository = get(),

        pdfExporter = get(),
        checkFeatureAccessUseCase = get(),
        markRecordingAiPoweredUseCase = get(),
        noteFeatureFlagsProvider = get(),
        getProfileNameUseCase = get(),
        completeTipUseCase = get()
    )
}

/**
 * The parameters are ignored. The favourite insight, billing and custom prompt repositories all
 * come from the scope.
 */
internal fun Scope.insightSelectionViewModel(parameters: ParametersHolder): InsightSelectionViewModel =
    InsightSelectionViewModel(
        favouriteInsightRepository = get(),
        billingRepository = get(),

        customPromptRepository = get()
    )
