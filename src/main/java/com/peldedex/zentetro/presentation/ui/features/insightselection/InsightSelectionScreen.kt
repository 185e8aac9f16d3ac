package com.peldedex.zentetro.presentation.ui.features.insightselection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.insightCategories
import com.peldedex.zentetro.presentation.ui.component.insightsMapping
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.insight.CreateCustomPromptScreen
import com.peldedex.zentetro.presentation.ui.features.insight.CustomInsightScreen
import com.peldedex.zentetro.presentation.ui.features.insight.InsightScreen
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.create_custom_prompt
import zentetro.composeapp.generated.resources.insights
import zentetro.composeapp.generated.resources.note_insights_add_favourite_cd
import zentetro.composeapp.generated.resources.note_insights_remove_favourite_cd
import zentetro.composeapp.generated.resources.note_insights_section_custom

/**
 * The insights that can be run on note [recordingId], by category, then the user's own prompts.
 * A row opens the insight; its star adds it to or removes it from the favourites.
 */
class InsightSelectionScreen(val recordingId: Int) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        val viewModel = koinScreenModel<InsightSelectionViewModel>()
        val state by viewModel.uiState.collectAsState()
        val mapping = insightsMapping

        Scaffold(
            topBar = {
                ZenteTroTopAppBar(
                    hasBackNavigation = true,
                    handleBackClick = { navigator.pop() },
                    title = { Text(stringResource(Res.string.insights), style = MaterialTheme.typography.titleLarge) },
                )
            },
        ) { innerPadding ->
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState())) {
                // Built-in categories come first, each listing its types in declared order; custom
                // prompts follow under their own heading.
                insightCategories.forEach { category ->
                    SectionTitle(stringResource(category.labelRes))
                    category.types.forEach { type ->
                        val label = mapping[type]?.third.orEmpty()
                        // Built-in favourites are a set of types in state. The event passes only
                        // the type, and the view model decides whether to add or remove it.
                        InsightRow(
                            label = label,
                            favourite = type in state.favouriteInsightTypes,
                            onOpen = { navigator.push(InsightScreen(recordingId.toString(), type)) },
                            onToggleFavourite = { viewModel.setEvent(InsightSelectionContract.Event.ToggleFavourite(type)) },
                        )
                    }
                }
                // The custom heading shows even with no saved prompts, so the create button below
                // always has a section.
                SectionTitle(stringResource(Res.string.note_insights_section_custom))
                // Opening passes the title and text as listed, not the id. The toggle sends the
                // new value (!isFavourite), computed from the prompt as rendered.
                state.customPrompts.forEach { prompt ->
                    InsightRow(
                        label = prompt.title,
                        favourite = prompt.isFavourite,
                        onOpen = { navigator.push(CustomInsightScreen(recordingId, prompt.title, prompt.promptText)) },
                        onToggleFavourite = {
                            viewModel.setEvent(InsightSelectionContract.Event.ToggleCustomFavourite(prompt.id, !prompt.isFavourite))
                        },
                    )
                }
                TextButton(onClick = { navigator.push(CreateCustomPromptScreen()) }, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Text(stringResource(Res.string.create_custom_prompt))
                }
            }
        }

        TrackScreenViewEvent("InsightSelectionScreen")
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

@Composable
private fun InsightRow(label: String, favourite: Boolean, onOpen: () -> Unit, onToggleFavourite: () -> Unit) {
    // clickable comes before padding, so the whole width, including the start padding, opens the
    // insight. The star's IconButton takes its own taps, so tapping it toggles instead of opening.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) pushes the star to the end; the label gets whatever width remains.
        Text(text = label, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        IconButton(onClick = onToggleFavourite) {
            // The description names the action the tap will take, plus the label: remove when the
            // star is filled, add when it is empty.
            PlatformIcon(
                icon = if (favourite) AppIcons.StarFilled else AppIcons.StarBorder,
                contentDescription = stringResource(
                    if (favourite) Res.string.note_insights_remove_favourite_cd else Res.string.note_insights_add_favourite_cd,
                    label,
                ),
            )
        }
    }
}
