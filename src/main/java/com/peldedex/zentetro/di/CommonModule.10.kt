/*
 * Registers the app's view models and a session provider with Koin, through an extension on Module
 * that must run inside a module block to take effect. Each binding is either single, where one
 * instance is shared by everything that resolves it, or factory, where a new instance is built on
 * every request. Most bindings hand the Scope and the ParametersHolder to a separate definition
 * function. The others use constructor references, and Koin fills their constructor arguments from
 * the graph.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.presentation.ui.features.account.AccountViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterViewModel
import com.peldedex.zentetro.presentation.ui.features.paywall.PaywallViewModel
import com.peldedex.zentetro.presentation.ui.features.profile.ProfileViewModel
import com.peldedex.zentetro.presentation.ui.features.labels.EditLabelsViewModel
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.stats.UserStatsViewModel
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.Module
import org.koin.dsl.module

internal fun Module.viewModelModuleDeclaration() {
    // With single, the parameters in it reach the definition function only on the first
    // resolution, and later requests get that same instance, so any parameters they pass are
    // ignored.
    single { mainViewModelDefinition(this, it) }
    single { recordViewModelDefinition(this, it) }
    single { homeViewModelDefinition(this, it) }
    // Factory bindings run their definition function again for each get or inject, so each caller
    // gets fresh state built from its own parameters.
    factory { transcriptViewModelDefinition(this, it) }
    // factoryOf resolves every constructor parameter of RegisterViewModel with get, so each one
    // must be bound somewhere in the graph.
    factoryOf(::RegisterViewModel)
    factory { feedbackViewModelDefinition(this, it) }
    factory { chatScreenViewModelDefinition(this, it) }
    factory { selectLabelsViewModelDefinition(this, it) }
    factory { foldersViewModelDefinition(this, it) }
    factory { observeSharedWithMeEntryUseCaseDefinition(this, it) }
    factory { sharedNoteLinkViewModelDefinition(this, it) }
    factory { sharedWithMeViewModelDefinition(this, it) }
    factory { folderViewModelDefinition(this, it) }
    factory { addToFolderViewModelDefinition(this, it) }
    factory { bankScreenViewModelDefinition(this, it) }
    factoryOf(::AccountViewModel)
    factoryOf(::ProfileViewModel)
    factoryOf(::EditLabelsViewModel)
    // These three singletons keep their state across every screen that injects them.
    single { onboardingViewModelDefinition(this, it) }
    singleOf(::GlobalViewModel)
    singleOf(::PaywallViewModel)
    factory { insightViewModelDefinition(this, it) }
    factory { insightSelectionViewModelDefinition(this, it) }
    factory { settingsViewModelDefinition(this, it) }
    factoryOf(::UserStatsViewModel)
    factory { writeNoteViewModelDefinition(this, it) }
    factory { uploadAudioViewModelDefinition(this, it) }
    factory { shareViewModelDefinition(this, it) }
    factory { orgHubViewModelDefinition(this, it) }
    factory { meetingsSettingsViewModelDefinition(this, it) }
    factory { calendarPromptViewModelDefinition(this, it) }
    // The session provider is a singleton, so all its users share one session state.
    single { sessionProviderDefinition(this, it) }
    factory { calendarViewModelDefinition(this, it) }
    factory { calendarNudgeViewModelDefinition(this, it) }
    factory { salesAccountListViewModelDefinition(this, it) }
    factory { salesAccountDetailViewModelDefinition(this, it) }
    factory { salesAccountEditViewModelDefinition(this, it) }
    factory { usageDiagnosticsViewModelDefinition(this, it) }
    factory { orgCreateViewModelDefinition(this, it) }
    factory { orgMembersViewModelDefinition(this, it) }
    factory { orgInviteViewModelDefinition(this, it) }
    factory { sharePeopleViewModelDefinition(this, it) }
    factory { enterInviteCodeViewModelDefinition(this, it) }
}
