/*
 * Renders a chat screen tied to one recording, either the user's own note or a shared note
 * identified by a share id. Content resolves a navigator-scoped global view model and a
 * screen-scoped chat view model from Koin, collects the chat state, and starts the effects. It
 * turns user actions into ChatContract events or a global paywall event, and it places the paywall
 * and the upgrade dialog over the chat when state asks for them. The private ChatScreen picks a
 * modal or a permanent drawer from the available width and passes the same callbacks to
 * ChatScreenContent. ChatScreenContent lays out the bars and shows either the message list or
 * EmptyChatState, depending on the loaded messages.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.PermanentDrawerSheet
import androidx.compose.material3.PermanentNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.inappreview.rememberInAppReviewState
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.component.UpgradePromptDialog
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyToClipboard
import com.peldedex.zentetro.presentation.ui.features.bank.BankContract
import com.peldedex.zentetro.presentation.ui.features.bank.BankScreen
import com.peldedex.zentetro.presentation.ui.features.chat.component.Messages
import com.peldedex.zentetro.presentation.ui.features.chat.component.SuggestionChipsFlow
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.paywall.PlatformPaywallScreen
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import database.ChatEntity
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.chat_empty_suggestion_title
import zentetro.composeapp.generated.resources.unknown
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf

/**
 * A Voyager screen keyed by recordingId and an optional sharedShareId. As a data class, two
 * instances with the same pair compare equal. A non-null sharedShareId switches the chat to the
 * shared-note source.
 */
data class ChatScreen(
    val recordingId: Int,
    val sharedShareId: String? = null
) : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow fails if no app navigator is provided in the composition.
        val navigator = LocalAppNavigator.currentOrThrow
        // The global view model is scoped to the navigator, so screens under the same navigator
        // share it, while the chat view model below is scoped to this screen.
        val globalViewModel = navigator.koinNavigatorScreenModel<GlobalViewModel>()
        val screenModel = koinScreenModel<ChatScreenViewModel> {
            // Example: ChatScreen(7, "abc") yields SharedNote(shareId = "abc"), and ChatScreen(7)
            // yields OwnNote.
            val source = if (sharedShareId != null) {
                ChatSource.SharedNote(shareId = sharedShareId)
            } else {
                ChatSource.OwnNote
            }
            // The factory lambda runs when the screen model is created, and Koin hands these
            // values to the view model's definition in this order.
            parametersOf(recordingId, null, source)
        }
        // The State object is kept alongside the delegated value because the effects below receive
        // uiState. They can then read the latest state when they run, not a value captured at
        // launch.
        val uiState = screenModel.uiState.collectAsState()
        val state by uiState
        val copyToClipboard = LocalCopyToClipboard.current
        val copyConfirmation = LocalCopyConfirmationController.current
        val bottomSheetNavigator = LocalBottomSheetNavigator.current

        // Remembered as a state holder so it survives recomposition and can be handed to the
        // hard-paywall effect as a mutable object. allowDismissingPaywall reads and writes the
        // same value.
        val allowDismissingPaywallState = remember { mutableStateOf(false) }
        var allowDismissingPaywall by allowDismissingPaywallState

        // Keyed on Unit, this effect starts once when Content enters composition and is cancelled
        // when Content leaves.
        LaunchedEffect(Unit, ChatScreenContentClosure1x1(globalViewModel, screenModel))
        // Restarts whenever showHardPaywall flips, and each restart cancels the previous run. The
        // effect receives the state holder and the dismiss holder rather than snapshot values.
        LaunchedEffect(
            state.showHardPaywall,
            ChatScreenContentClosure2x1(uiState, allowDismissingPaywallState)
        )
        // Runs once per entry into composition and receives the copy-confirmation controller taken
        // from the composition local.
        LaunchedEffect(Unit, ChatScreenContentClosure3x1(screenModel, copyConfirmation))

        // The review result comes back as an event, so the view model learns whether the in-app
        // review finished or failed.
        val inAppReviewState = rememberInAppReviewState(
            onComplete = { screenModel.handleEvent(ChatContract.Event.InAppReviewComplete) },
            onError = { screenModel.handleEvent(ChatContract.Event.InAppReviewError) }
        )
        // Re-runs each time actionShowInAppReview changes, using the review state created just
        // above.
        LaunchedEffect(
            state.actionShowInAppReview,
            ChatScreenContentClosure4x1(inAppReviewState, screenModel, uiState)
        )

        // Both paywall kinds share one PlatformPaywallScreen. The remote-config dismiss timeout is
        // passed even when only the normal paywall is shown.
        if (state.showHardPaywall || state.showNormalPaywall) {
            PlatformPaywallScreen(
                hardPaywallDismissTimeoutSeconds = state.remoteConfigHardPaywallDismissTimeoutSeconds,
                onDismiss = {
                    // The hard paywall only closes once dismissing has been allowed
                    if (state.showNormalPaywall || allowDismissingPaywall) {
                        // Reached when the normal paywall is up, whatever the flag holds, or when
                        // the hard paywall is up and dismissing is allowed. With only the hard
                        // paywall up and the flag false, the tap does nothing.
                        screenModel.handleEvent(ChatContract.Event.HidePaywall)
                    }
                }
            )
        }

        // Shown as long as featureAccessResult is non-null. Both buttons first clear it through
        // DismissUpgradePrompt, and upgrading then opens the normal paywall through the global
        // view model.
        state.featureAccessResult?.let { result ->
            UpgradePromptDialog(
                result = result,
                onUpgrade = {
                    screenModel.handleEvent(ChatContract.Event.DismissUpgradePrompt)
                    globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                },
                onDismiss = {
                    screenModel.handleEvent(ChatContract.Event.DismissUpgradePrompt)
                },
                isPro = state.isSubToUnlimited
            )
        }

        // Because state is a delegated read, onSend fetches state.text when tapped. It therefore
        // sends the text current at that moment, not the text at composition.
        ChatScreen(
            onSend = { screenModel.handleEvent(ChatContract.Event.SendMessage(state.text)) },
            onNewChat = { screenModel.handleEvent(ChatContract.Event.CreateNewChat) },
            onRetry = { screenModel.handleEvent(ChatContract.Event.RetrySendMessage) },
            onChatSelected = { chatId ->
                screenModel.handleEvent(ChatContract.Event.SelectChat(chatId))
            },
            onTextChange = { text ->
                screenModel.handleEvent(ChatContract.Event.UpdateMessageText(text))
            },
            onClickCopy = { text ->
                if (state.isSubToUnlimited) {
                    // The copy itself happens in the UI layer. The view model only receives
                    // CopyMessage afterwards, without the text.
                    copyToClipboard.copy(text)
                    screenModel.handleEvent(ChatContract.Event.CopyMessage)
                } else {
                    // Without the unlimited plan, nothing is copied. The bank sheet opens instead,
                    // at the premium-access entry point.
                    bottomSheetNavigator.show(
                        BankScreen(entryPoint = BankContract.EntryPoint.PREMIUM_ACCESS)
                    )
                }
            },
            onClickShare = { text ->
                if (state.isSubToUnlimited) {
                    // Unlike copying, sharing is carried out by the view model, which receives the
                    // text in the event.
                    screenModel.handleEvent(ChatContract.Event.ShareMessage(text))
                } else {
                    // Sharing uses the same gate as copying.
                    bottomSheetNavigator.show(
                        BankScreen(entryPoint = BankContract.EntryPoint.PREMIUM_ACCESS)
                    )
                }
            },
            state = state,
            onSendSuggestedMessage = { suggestedMessage ->
                screenModel.handleEvent(ChatContract.Event.SendMessage(suggestedMessage))
            },
            onMoreSuggestions = {
                screenModel.handleEvent(ChatContract.Event.ToggleMoreSuggestions)
            },
            onSendPinnedSuggestion = { text, analyticsId ->
                screenModel.handleEvent(ChatContract.Event.SendPinnedSuggestion(text, analyticsId))
            },
        )
    }

    /**
     * Chooses the drawer layout from the width that BoxWithConstraints reports. In either branch
     * it feeds the same state and callbacks to ChatDrawerContent and ChatScreenContent. The drawer
     * state and coroutine scope are remembered here so that drawer calls launched from the
     * callbacks survive recomposition.
     */
    @Composable
    private fun ChatScreen(
        onSend: () -> Unit,
        onNewChat: () -> Unit,
        onRetry: () -> Unit,
        onChatSelected: (String) -> Unit,
        onTextChange: (String) -> Unit,
        onClickCopy: (String) -> Unit,
        onClickShare: (String) -> Unit,
        state: ChatContract.State,
        onSendSuggestedMessage: (String) -> Unit,
        onMoreSuggestions: () -> Unit,
        onSendPinnedSuggestion: (String, String) -> Unit,
    ) {
        // Starts closed. Only the modal branch binds it to a drawer.
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val scope = rememberCoroutineScope()
        BoxWithConstraints {
            // Narrow layouts use a modal drawer, wider ones keep the drawer permanently visible
            if (maxWidth < 600.dp) {
                // Example: at a width of 400.dp this branch runs. The drawer stays hidden until
                // onMenuClick opens it, and the top bar shows its actions.
                ModalNavigationDrawer(
                    drawerState = drawerState,
                    drawerContent = {
                        ModalDrawerSheet {
                            // isPermanent = false marks the sheet as closable. onCloseDrawer
                            // launches its block on the remembered scope because DrawerState's
                            // open and close are suspending calls.
                            ChatDrawerContent(
                                chatsState = state.chats,
                                currentChatState = state.currentChat,
                                isPermanent = false,
                                onChatSelected = onChatSelected,
                                onCloseDrawer = {
                                    scope.launch(block = ChatScreenChatScreenClosure1x1x1x1x1x1(drawerState))
                                },
                                onNewChat = onNewChat
                            )
                        }
                    },
                    content = {
                        ChatScreenContent(
                            state = state,
                            showTopBarActions = true,
                            onSend = onSend,
                            onRetry = onRetry,
                            onNewChat = onNewChat,
                            onMenuClick = {
                                scope.launch(block = ChatScreenChatScreenClosure1x2x1x1x1(drawerState))
                            },
                            onClickCopy = onClickCopy,
                            onClickShare = onClickShare,
                            onTextChange = onTextChange,
                            onSendSuggestedMessage = onSendSuggestedMessage,
                            onMoreSuggestions = onMoreSuggestions,
                            onSendPinnedSuggestion = onSendPinnedSuggestion
                        )
                    }
                )
            } else {
                // Example: at a width of 900.dp the drawer sheet is 900 / 5 * 2 = 360.dp wide and
                // the chat takes the rest. Top bar actions are hidden in this branch.
                PermanentNavigationDrawer(
                    drawerContent = {
                        PermanentDrawerSheet(
                            modifier = Modifier.width(maxWidth / 5 * 2)
                        ) {
                            ChatDrawerContent(
                                chatsState = state.chats,
                                currentChatState = state.currentChat,
                                isPermanent = true,
                                onChatSelected = onChatSelected,
                                onCloseDrawer = {
                                    scope.launch(block = ChatScreenChatScreenClosure1x3x1x1x1x1(drawerState))
                                },
                                onNewChat = onNewChat
                            )
                        }
                    },
                    content = {
                        Row {
                            // A 1.dp-wide divider stretched to full height serves as a vertical
                            // rule between the drawer and the chat, drawn at 20% of
                            // outlineVariant's opacity.
                            HorizontalDivider(
                                modifier = Modifier.width(1.dp).fillMaxHeight(),
                                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.2f)
                            )
                            ChatScreenContent(
                                state = state,
                                showTopBarActions = false,
                                onSend = onSend,
                                onRetry = onRetry,
                                onNewChat = onNewChat,
                                onMenuClick = {
                                    scope.launch(block = ChatScreenChatScreenClosure1x4x1x1x1x1(drawerState))
                                },
                                onClickCopy = onClickCopy,
                                onClickShare = onClickShare,
                                onTextChange = onTextChange,
                                onSendSuggestedMessage = onSendSuggestedMessage,
                                onMoreSuggestions = onMoreSuggestions,
                                onSendPinnedSuggestion = onSendPinnedSuggestion
                            )
                        }
                    }
                )
            }
        }
        // Called after the layout in every composition of this function, whichever drawer branch
        // was chosen.
        TrackScreenViewEvent("ChatScreen")
    }

    /**
     * Lays out one conversation inside the theme: a top bar titled from the current chat, an input
     * bar, and a body chosen from state.messages. The Scaffold is capped at 720.dp and centred at
     * the top of the available space, so the chat column does not stretch on wide screens.
     */
    @Composable
    private fun ChatScreenContent(
        state: ChatContract.State,
        showTopBarActions: Boolean,
        onSend: () -> Unit,
        onRetry: () -> Unit,
        onNewChat: () -> Unit,
        onMenuClick: () -> Unit,
        onClickCopy: (String) -> Unit,
        onClickShare: (String) -> Unit,
        onTextChange: (String) -> Unit,
        modifier: Modifier = Modifier,
        onSendSuggestedMessage: (String) -> Unit,
        onMoreSuggestions: () -> Unit,
        onSendPinnedSuggestion: (String, String) -> Unit,
    ) {
        // One requester is shared between the top bar and ChatBottomBar. Starting a new chat from
        // the top bar requests focus on whatever the bottom bar attaches it to. remember keeps the
        // requester stable across recompositions.
        val focusRequester = remember { FocusRequester() }
        val appTheme = LocalAppTheme.current
        // Reapplies the app theme with the value read from LocalAppTheme.
        ZenteTroTheme(
            darkTheme = appTheme
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopCenter
            ) {
                // With zero contentWindowInsets, innerPadding covers only the top and bottom bars
                // and no system insets. The title stays null until currentChat is a Success.
                Scaffold(
                    modifier = modifier.widthIn(max = 720.dp),
                    topBar = {
                        val conversationTitle =
                            (state.currentChat as? ResourceUiState.Success<ChatEntity>)?.data?.title
                        ChatTopBar(
                            conversationTitle = conversationTitle,
                            showTopBarActions = showTopBarActions,
                            onNewChat = {
                                onNewChat()
                                focusRequester.requestFocus()
                            },
                            onMenuClick = onMenuClick
                        )
                    },
                    bottomBar = {
                        val isNewChat =
                            (state.messages as? ResourceUiState.Success)?.data?.isEmpty() == true
                        ChatBottomBar(
                            text = state.text,
                            isSending = state.isSending,
                            isSubscribedToUnlimited = state.isSubToUnlimited,
                            freeQuestionsLeft = state.freeQuestionsLeft,
                            focusRequester = focusRequester,
                            onTextChange = onTextChange,
                            onSend = onSend,
                            isNewChat = isNewChat,
                            showPinnedSuggestion = !state.isSending,
                            onSendPinnedSuggestion = onSendPinnedSuggestion,
                        )
                    },
                    contentWindowInsets = WindowInsets(0, 0, 0, 0)
                ) { innerPadding ->
                    Column(
                        modifier = Modifier.padding(innerPadding),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Example: messages as a Success with an empty list makes isNewChat true
                        // in the bottom bar and shows EmptyChatState here. A non-empty list shows
                        // Messages. Loading or any other state leaves the body empty and isNewChat
                        // false.
                        when (val messagesState = state.messages) {
                            is ResourceUiState.Success -> {
                                if (messagesState.data.isEmpty()) {
                                    EmptyChatState(
                                        recordingDisplayName = state.recordingDisplayName,
                                        onSendSuggestedMessage = onSendSuggestedMessage,
                                        isMoreSuggestionsExpanded = state.isMoreSuggestionsExpanded,
                                        onMoreSuggestions = onMoreSuggestions,
                                        isSubToUnlimited = state.isSubToUnlimited,
                                    )
                                } else {
                                    // If currentChat is not a Success, the conversation id falls
                                    // back to the literal "?".
                                    Messages(
                                        messages = messagesState.data,
                                        conversationId = (state.currentChat as? ResourceUiState.Success)?.data?.id
                                            ?: "?",
                                        onClickCopy = onClickCopy,
                                        onClickShare = onClickShare,
                                        onRetry = onRetry
                                    )
                                }
                            }

                            is ResourceUiState.Loading -> Unit
                            else -> Unit
                        }
                    }
                }
            }
        }
    }

    /**
     * Shown for a loaded but empty conversation: a centred title naming the recording, followed by
     * suggestion chips that send through onSendSuggestedMessage. The column scrolls so its content
     * stays reachable when it is taller than the screen.
     */
    @Composable
    private fun EmptyChatState(
        recordingDisplayName: String?,
        onSendSuggestedMessage: (String) -> Unit,
        isMoreSuggestionsExpanded: Boolean,
        onMoreSuggestions: () -> Unit,
        isSubToUnlimited: Boolean,
    ) {
        val scrollState = rememberScrollState()
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null recordingDisplayName falls back to the unknown string resource. replayMask is
            // applied to this title because it contains the recording name.
            Text(
                text = stringResource(
                    Res.string.chat_empty_suggestion_title,
                    recordingDisplayName ?: stringResource(Res.string.unknown)
                ),
                modifier = Modifier.fillMaxWidth().padding(32.dp).replayMask(),
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.W400),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            // The isMoreSuggestionsExpanded and onMoreSuggestions parameters are not passed to the
            // chips. No credit count reaches this screen, so only the unlimited plan sends a chip
            // directly; otherwise the chip opens the bank sheet.
            SuggestionChipsFlow(
                onSendMessage = onSendSuggestedMessage,
                hasCreditsOrPro = false,
                isSubToUnlimited = isSubToUnlimited,
            )
        }
    }
}
