package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.UpgradePromptDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyToClipboard
import com.peldedex.zentetro.presentation.ui.component.insightsMapping
import com.peldedex.zentetro.presentation.ui.component.markdown.compose.Markdown
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_insight_message
import zentetro.composeapp.generated.resources.delete_insight_title
import zentetro.composeapp.generated.resources.export
import zentetro.composeapp.generated.resources.insight_copy
import zentetro.composeapp.generated.resources.insight_delete
import zentetro.composeapp.generated.resources.insight_generating_message
import zentetro.composeapp.generated.resources.share

/**
 * One insight of a note: shows the stored text, or generates it (streaming) when none is stored,
 * with copy, share, PDF export and delete. [customPromptText] runs a custom prompt instead of the
 * built-in one for [insightType]; [targetLanguage] asks for a translation.
 */
class InsightScreen(
    val recordingId: String,
    val insightType: InsightType,
    val targetLanguage: String? = null,
    val customPromptText: String? = null,
    val customPromptTitle: String? = null,
) : Screen {
    /**
     * Each instance gets its own key, so two insight screens on the stack never share an
     * InsightViewModel. CustomInsightScreen and RegenerateLanguageScreen delegate to an
     * InsightScreen and take their keys from it.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        // All five constructor values go into Args, so the screen model is built for this note,
        // type, language and prompt.
        val viewModel = koinScreenModel<InsightViewModel> {
            parametersOf(InsightContract.Args(recordingId, insightType, targetLanguage, customPromptText, customPromptTitle))
        }
        // Scoped to the navigator, not this screen, so the paywall event reaches the model that
        // other screens on the same navigator share.
        val globalViewModel = navigator.koinNavigatorScreenModel<GlobalViewModel>()
        val state by viewModel.uiState.collectAsState()
        val copyToClipboard = LocalCopyToClipboard.current

        // Keyed on viewModel, so it runs once per screen model, not on every recomposition.
        LaunchedEffect(viewModel) { InsightScreenContentClosure1x1(viewModel, navigator).invoke(this) }

        Scaffold(
            topBar = {
                ZenteTroTopAppBar(
                    hasBackNavigation = true,
                    handleBackClick = { navigator.pop() },
                    title = {
                        Text(
                            text = customPromptTitle ?: insightsMapping[insightType]?.third.orEmpty(),
                            style = MaterialTheme.typography.titleLarge,
                        )
                    },
                    actions = {
                        // Actions act on finished text only, so nothing half-streamed is copied or saved.
                        if (state.currentInsight.isNotBlank() && !state.isGeneratingInsight) {
                            // A custom prompt title takes precedence over the mapping label.
                            // Without one, the label is the third element of the type's entry, or
                            // empty when the type has none.
                            Row {
                                // The text is copied here in the UI; OnCopy only tells the view
                                // model that it happened.
                                IconButton(onClick = {
                                    copyToClipboard.copy(state.currentInsight)
                                    viewModel.setEvent(InsightContract.Event.OnCopy)
                                }) { PlatformIcon(AppIcons.copy, stringResource(Res.string.insight_copy)) }
                                // Share and export receive the text as it is at click time, which
                                // is finished text because these actions only show once generation
                                // is done.
                                IconButton(onClick = { viewModel.setEvent(InsightContract.Event.OnShareClick(state.currentInsight)) }) {
                                    PlatformIcon(AppIcons.share, stringResource(Res.string.share))
                                }
                                TextButton(onClick = { viewModel.setEvent(InsightContract.Event.OnExportToPdf(state.currentInsight)) }) {
                                    Text(stringResource(Res.string.export))
                                }
                                // This only raises the warning; deletion happens on OnDelete from
                                // the dialog.
                                IconButton(onClick = { viewModel.setEvent(InsightContract.Event.ShowDeleteWarningDialog) }) {
                                    PlatformIcon(AppIcons.delete, stringResource(Res.string.insight_delete))
                                }
                            }
                        }
                    },
                )
            },
        ) { innerPadding ->
            if (state.isLoading || (state.isGeneratingInsight && state.currentInsight.isEmpty())) {
                // The spinner shows only until the first streamed text arrives; after that the
                // partial text is rendered while generation continues.
                Column(
                    modifier = Modifier.fillMaxSize().padding(innerPadding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    Text(stringResource(Res.string.insight_generating_message), modifier = Modifier.padding(top = 16.dp))
                }
            } else {
                // Markdown is redrawn as currentInsight grows during streaming.
                Markdown(
                    content = state.currentInsight,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                )
            }
        }

        // The dialog is driven by view model state, so it survives recomposition until OnDelete or
        // OnDismissDialogs changes it.
        if (state.showDeleteDialog) {
            ZenteTroDialog(
                title = stringResource(Res.string.delete_insight_title),
                message = stringResource(Res.string.delete_insight_message),
                onConfirm = { viewModel.setEvent(InsightContract.Event.OnDelete) },
                onDismiss = { viewModel.setEvent(InsightContract.Event.OnDismissDialogs) },
                positiveButtonText = stringResource(Res.string.delete),
                negativeButtonText = stringResource(Res.string.cancel),
                destructive = true,
            )
        }

        // Refused by the AI-powered notes limit: upgrading opens the paywall, declining leaves.
        state.featureAccessResult?.let { refusal ->
            UpgradePromptDialog(
                result = refusal,
                onUpgrade = {
                    viewModel.setEvent(InsightContract.Event.DismissUpgradePrompt)
                    globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                },
                onDismiss = {
                    viewModel.setEvent(InsightContract.Event.DismissUpgradePrompt)
                    navigator.pop()
                },
                surface = "insight",
            )
        }

        // The screen name is a fixed string, so the wrapper screens that delegate here report as
        // InsightScreen too.
        TrackScreenViewEvent("InsightScreen")
    }
}
