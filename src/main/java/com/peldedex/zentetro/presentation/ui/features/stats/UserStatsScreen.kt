package com.peldedex.zentetro.presentation.ui.features.stats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.domain.model.user.UserStatsData
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.utils.format1Decimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.copy
import zentetro.composeapp.generated.resources.ok
import zentetro.composeapp.generated.resources.share
import zentetro.composeapp.generated.resources.stats_pages
import zentetro.composeapp.generated.resources.stats_pages_explanation
import zentetro.composeapp.generated.resources.stats_recordings
import zentetro.composeapp.generated.resources.stats_recordings_explanation
import zentetro.composeapp.generated.resources.stats_streak
import zentetro.composeapp.generated.resources.stats_streak_explanation
import zentetro.composeapp.generated.resources.stats_time_saved
import zentetro.composeapp.generated.resources.stats_time_saved_explanation
import zentetro.composeapp.generated.resources.stats_title
import zentetro.composeapp.generated.resources.stats_words
import zentetro.composeapp.generated.resources.stats_words_explanation

/** The user's stats from Settings: five figures, each explained on a tap, and a text to share. */
class UserStatsScreen : Screen {
    @Composable
    override fun Content() {
        UserStatsScreenContent(koinScreenModel<UserStatsViewModel>())
    }
}

@Composable
private fun UserStatsScreenContent(viewModel: UserStatsViewModel) {
    val state by viewModel.uiState.collectAsState()
    val shareText = remember { mutableStateOf("") }
    val showShareDialog = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(Unit, UserStatsScreenContentClosure1x1(viewModel, shareText, showShareDialog))

    Scaffold(
        topBar = {
            ZenteTroTopAppBar(
                hasBackNavigation = true,
                title = { Text(stringResource(Res.string.stats_title)) },
                actions = {
                    TextButton(onClick = { viewModel.setEvent(UserStatsContract.Event.ShareStats) }) {
                        Text(stringResource(Res.string.share))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val stats = (state.stats as? ResourceUiState.Success)?.data ?: UserStatsData()
        StatsContent(stats, snackbarHostState, Modifier.padding(padding))
    }

    if (showShareDialog.value) {
        val clipboard = LocalClipboardManager.current
        AlertDialog(
            onDismissRequest = { showShareDialog.value = false },
            text = { Text(shareText.value) },
            confirmButton = {
                TextButton(onClick = {
                    clipboard.setText(AnnotatedString(shareText.value))
                    showShareDialog.value = false
                }) { Text(stringResource(Res.string.copy)) }
            },
            dismissButton = { TextButton(onClick = { showShareDialog.value = false }) { Text(stringResource(Res.string.ok)) } },
        )
    }
}

/** The five figures; a tap on one explains it in a snackbar. */
@Composable
private fun StatsContent(stats: UserStatsData, snackbarHostState: SnackbarHostState, modifier: Modifier) {
    val scope = rememberCoroutineScope()
    val timeSaved = stringResource(Res.string.stats_time_saved_explanation)
    val recordings = stringResource(Res.string.stats_recordings_explanation)
    val streak = stringResource(Res.string.stats_streak_explanation)
    val words = stringResource(Res.string.stats_words_explanation)
    val pages = stringResource(Res.string.stats_pages_explanation)
    Column(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        StatCard(stats.timeSavedHours.format1Decimal(), stringResource(Res.string.stats_time_saved), scope,
            UserStatsScreenStatsContentClosure1x1x1x1(snackbarHostState, timeSaved))
        StatCard("${stats.totalRecordings}", stringResource(Res.string.stats_recordings), scope,
            UserStatsScreenStatsContentClosure1x2x1x1x1(snackbarHostState, recordings))
        StatCard("${stats.currentStreak}", stringResource(Res.string.stats_streak), scope,
            UserStatsScreenStatsContentClosure1x2x2x1x1(snackbarHostState, streak))
        StatCard("${stats.wordsGeneratedByAI}", stringResource(Res.string.stats_words), scope,
            UserStatsScreenStatsContentClosure1x3x1x1x1(snackbarHostState, words))
        StatCard("${stats.novelPagesEquivalent}", stringResource(Res.string.stats_pages), scope,
            UserStatsScreenStatsContentClosure1x3x2x1x1(snackbarHostState, pages))
    }
}

@Composable
private fun StatCard(value: String, label: String, scope: CoroutineScope, explain: suspend (CoroutineScope) -> Unit) {
    SectionCard(modifier = Modifier.fillMaxWidth().clickable { scope.launch(block = explain) }) {
        Text(value, Modifier.padding(start = 16.dp, top = 10.dp, end = 16.dp), style = MaterialTheme.typography.headlineMedium)
        Text(label, Modifier.padding(start = 16.dp, bottom = 10.dp, end = 16.dp), style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
