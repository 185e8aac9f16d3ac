/*
 * Renders the Ask chat screen as a stateless composable: every shown value comes from
 * AskContract.State, and every user action leaves as an Event through onEvent, so the caller owns
 * all state changes. The Scaffold's top bar takes its title from the origin and the message count.
 * The bottom bar stacks the copy snackbar, an optional inline error and the input bar. The body
 * shows either a disabled notice or AskBody, whose follow flag is shared by three LaunchedEffects
 * to decide whether the list keeps to its bottom while an answer grows. The folder picker, history
 * and daily-limit sheets are drawn after the Scaffold, and each is gated by its own state field.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.OverlayScreenVisit
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleBackButton
import com.peldedex.zentetro.presentation.ui.component.largetitle.LargeTitleTopBar
import com.peldedex.zentetro.presentation.ui.component.largetitle.rememberLargeTitleScrollBehavior
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.ask.AskContract.Event
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskDailyLimitSheet
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskFolderPickerSheet
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskGreeting
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskHistorySheet
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskInputBar
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskSuggestionList
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_anything_in_folder
import zentetro.composeapp.generated.resources.ask_error_disabled
import zentetro.composeapp.generated.resources.ask_folder_greeting_subtitle
import zentetro.composeapp.generated.resources.ask_folder_greeting_title
import zentetro.composeapp.generated.resources.ask_follow_up_hint
import zentetro.composeapp.generated.resources.ask_greeting_subtitle
import zentetro.composeapp.generated.resources.ask_greeting_title
import zentetro.composeapp.generated.resources.ask_history_cd
import zentetro.composeapp.generated.resources.ask_input_hint_home
import zentetro.composeapp.generated.resources.f7_ask_anything
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource
import kotlinx.coroutines.flow.filter

/**
 * Экран «Спросить».
 *
 * Один composable для двух путей входа: [AskOrigin] Home или Folder.
 * Большой заголовок — имя папки, общий заголовок при наличии сообщений
 * или пусто. У пустого чата — [AskGreeting] + [AskSuggestionList], иначе
 * сообщения. Снизу [AskInputBar].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AskScreenContent(
    state: AskContract.State,
    onEvent: (Event) -> Unit,
    onBack: () -> Unit,
    /** Голосовая кнопка поля ввода; показывается, только если доступно распознавание. */
    voiceButton: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    OverlayScreenVisit(OverlayScreen.ASK_ANYTHING)
    // One scroll behavior is shared by two parts: the Scaffold's nestedScroll feeds it the body's
    // scroll deltas, and LargeTitleTopBar reads it, so the large title collapses as the list
    // scrolls.
    val scrollBehavior = rememberLargeTitleScrollBehavior()
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    // The keyboard controller can be null, so hide() goes through a safe call; clearing focus
    // still runs in that case.
    val keyboardController = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current
    // Тап мимо поля — убирает фокус и опускает клаву (шапка и тело экрана).
    val dismissKeyboardOnTap =
        Modifier.pointerInput(Unit) {
            // Keyed on Unit, so the tap detector starts once and keeps the focus manager and
            // controller captured then. The same modifier value is applied to both the top bar box
            // and the body box, and each gets its own detector.
            detectTapGestures(
                onTap = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                },
            )
        }

    // Copied into a local so the `is AskOrigin.Folder` checks below smart-cast it and can read
    // name.
    val origin = state.origin
    val hasMessages = state.messages.isNotEmpty()
    // The folder check comes first, so a folder chat keeps the folder name even after messages
    // arrive. Example: Folder named "Recipes" gives "Recipes"; Home with no messages gives an
    // empty title; Home with one message gives the f7_ask_anything string.
    val title =
        when {
            origin is AskOrigin.Folder -> origin.name
            hasMessages -> stringResource(Res.string.f7_ask_anything)
            else -> ""
        }
    val historyCd = stringResource(Res.string.ask_history_cd)
    // The order is the reverse of the title's: messages win over the folder. A folder chat with
    // replies therefore shows the follow-up hint and not the folder-specific one.
    val hint =
        when {
            // Есть сообщения — подсказка для уточняющего вопроса.
            hasMessages -> stringResource(Res.string.ask_follow_up_hint)
            origin is AskOrigin.Folder -> stringResource(Res.string.ask_anything_in_folder, origin.name)
            else -> stringResource(Res.string.ask_input_hint_home)
        }

    Scaffold(
        modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            // Слева назад, справа история.
            Box(modifier = dismissKeyboardOnTap) {
                LargeTitleTopBar(
                    title = title,
                    actions = {
                        IconButton(onClick = { onEvent(Event.OpenHistory) }) {
                            PlatformIcon(AppIcons.history, historyCd)
                        }
                    },
                    navigationIcon = { LargeTitleBackButton(onBack) },
                    scrollBehavior = scrollBehavior,
                )
            }
        },
        bottomBar = {
            // Нижний бар по центру, не шире ContentMaxWidth.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // widthIn(max) runs before fillMaxWidth, so the bar fills the width but stops at
                // ContentMaxWidth. A 400dp phone gets 400dp; a 1000dp tablet gets 720dp, centred
                // by the outer column.
                Column(
                    modifier = Modifier.widthIn(max = ContentMaxWidth).fillMaxWidth(),
                ) {
                    // Подтверждение копирования над баром.
                    CopiedSnackbarHost()
                    // err.message is a string resource id. It is formatted with formatArg when one
                    // is set, and the plain resource is used only when formatArg is null.
                    state.inlineError?.let { err ->
                        val msg =
                            err.formatArg?.let { stringResource(err.message, it) }
                                ?: stringResource(err.message)
                        Text(
                            text = msg,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // askDisabled also switches the body to the disabled notice, so input and body
                    // always agree on this one flag.
                    if (!state.askDisabled) {
                        AskInputBar(
                            text = state.text,
                            hint = hint,
                            maxChars = state.maxChars,
                            isSending = state.isSending,
                            quota = state.quota,
                            isPro = state.isPro,
                            range = state.range,
                            folderIds = state.folderIds,
                            folders = state.folders,
                            onTextChange = { onEvent(Event.TextChanged(it)) },
                            onSend = { onEvent(Event.Send) },
                            onRangeSelected = { onEvent(Event.RangeSelected(it)) },
                            onFoldersClick = { onEvent(Event.OpenFolderPicker) },
                            // Без распознавания голоса кнопка не передаётся.
                            micSlot = voiceButton.takeIf { state.voiceAvailable },
                        )
                    } else {
                        // Ввод отключён — остаётся только отступ под навигационный бар.
                        Box(modifier = Modifier.navigationBarsPadding())
                    }
                }
            }
        },
    ) { innerPadding ->
        // Тап мимо поля убирает фокус → клава падает.
        // Контент — колонка по центру, не шире ContentMaxWidth.
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding).then(dismissKeyboardOnTap),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Same cap as the bottom bar, so the chat column and the input bar line up at
            // ContentMaxWidth on wide screens.
            Box(
                modifier = Modifier.widthIn(max = ContentMaxWidth).fillMaxSize(),
            ) {
                when {
                    state.askDisabled ->
                        Box(
                            modifier = Modifier.fillMaxSize().padding(32.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = stringResource(Res.string.ask_error_disabled),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    else -> AskBody(state = state, onEvent = onEvent)
                }
            }
        }
    }

    // Оверлеи поверх: выбор папок, история чатов, дневной лимит.
    if (state.showFolderPicker) {
        // FoldersSelected is sent before CloseFolderPicker, so the new selection reaches state
        // before the picker closes.
        AskFolderPickerSheet(
            folders = state.folders,
            selected = state.folderIds,
            onApply = { onEvent(Event.FoldersSelected(it)); onEvent(Event.CloseFolderPicker) },
            onDismiss = { onEvent(Event.CloseFolderPicker) },
        )
    }
    // Шторка истории чатов.
    if (state.showHistory) {
        // folderFiltered only tells the sheet whether a folder filter is set; the filter value
        // itself stays in state.
        AskHistorySheet(
            rows = state.history,
            query = state.historyQuery,
            folderFiltered = state.historyFolderFilter != null,
            onQueryChange = { onEvent(Event.HistoryQuery(it)) },
            onSelect = { onEvent(Event.SelectThread(it)) },
            onDelete = { onEvent(Event.DeleteThread(it)) },
            onNew = { onEvent(Event.NewChat) },
            onShowAll = { onEvent(Event.ShowAllChats) },
            onDismiss = { onEvent(Event.CloseHistory) },
        )
    }
    // There is no separate visibility flag: the sheet shows whenever state.limit is non-null.
    // DismissLimit is the only way out from here, and the sheet shows the used and limit counts as
    // they come in.
    state.limit?.let { lim ->
        AskDailyLimitSheet(
            used = lim.used,
            limit = lim.limit,
            onSeePlans = { onEvent(Event.UpgradeFromLimit) },
            onDismiss = { onEvent(Event.DismissLimit) },
        )
    }
}

/** Максимальная ширина колонки контента и нижнего бара. */
private val ContentMaxWidth = 720.dp

/** Лента чата: у пустого чата — приветствие и подсказки, иначе — сообщения. */
@Composable
private fun AskBody(
    state: AskContract.State,
    onEvent: (Event) -> Unit,
) {
    // Автоскролл вниз по мере роста ответа — пока юзер сам не прокрутил ленту.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val messages = state.messages
    // Remembered with no keys and starting as true, so the first batch of messages scrolls to the
    // bottom until the user scrolls.
    var follow by
        androidx.compose.runtime.remember {
            androidx.compose.runtime.mutableStateOf(true)
        }
    // Ручная прокрутка отключает следование за дном; снова его включает
    // только новое сообщение (эффект ниже).
    androidx.compose.runtime.LaunchedEffect(listState) {
        // snapshotFlow emits each change of isScrollInProgress, and the filter keeps only starts,
        // so every scroll start turns follow off. Nothing in this collector turns it back on.
        androidx.compose.runtime.snapshotFlow { listState.isScrollInProgress }
            .filter { it }
            .collect {
                follow = false
            }
    }
    // Новое сообщение (наше или ответ ИИ) → снова следуем за дном.
    androidx.compose.runtime.LaunchedEffect(messages.size) { follow = true }
    // Пока follow=true — мгновенный прыжок к последнему элементу и докрутка на
    // заведомо большой сдвиг, который раскладка ограничит реальным дном.
    // Ключи — число сообщений и длина последнего: ловим и новое сообщение, и рост ответа.
    val lastLen = messages.lastOrNull()?.text?.length ?: 0
    // Example: a reply growing from 120 to 180 characters keeps messages.size the same, so only
    // lastLen restarts this effect and keeps the growing tail in view.
    androidx.compose.runtime.LaunchedEffect(messages.size, lastLen) {
        // The isNotEmpty guard matters because lastIndex is -1 on an empty list.
        if (follow && messages.isNotEmpty()) {
            // scrollToItem alone puts the top of the last message at the top of the viewport. For
            // an answer taller than the screen, its tail would stay hidden, so the next line
            // scrolls further.
            listState.scrollToItem(messages.lastIndex)
            listState.scrollBy(1e6f)
        }
    }
    val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
    val keyboardController = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current
    // Перетаскивание ленты пальцем по вертикали тоже опускает клавиатуру.
    val hideKeyboardOnDrag =
        androidx.compose.runtime.remember {
            // Remembered without keys, so the connection keeps the focus manager and controller
            // from the first composition.
            object : androidx.compose.ui.input.nestedscroll.NestedScrollConnection {
                override fun onPreScroll(
                    available: androidx.compose.ui.geometry.Offset,
                    source: androidx.compose.ui.input.nestedscroll.NestedScrollSource,
                ): androidx.compose.ui.geometry.Offset {
                    // Only user drag deltas count here, so flings and the programmatic scrolls
                    // above do not hide the keyboard.
                    if (source == androidx.compose.ui.input.nestedscroll.NestedScrollSource.UserInput) {
                        // Любое вертикальное движение драга по ленте → клава долой.
                        if (available.y != 0f) {
                            focusManager.clearFocus()
                            keyboardController?.hide()
                        }
                    }
                    // Returning Zero consumes nothing. The list still scrolls by the full delta,
                    // and the delta then goes on to the large-title behavior.
                    return androidx.compose.ui.geometry.Offset.Zero
                }
            }
        }
    // The connection sits on the LazyColumn itself, so it sees each drag delta before the list
    // consumes it.
    androidx.compose.foundation.lazy.LazyColumn(
        modifier = Modifier.fillMaxSize().nestedScroll(hideKeyboardOnDrag),
        state = listState,
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(16.dp),
    ) {
        // The empty chat uses two fixed string keys, while the message rows below use message ids.
        // The two branches never mix, so these keys cannot clash with ids.
        if (messages.isEmpty()) {
            item(key = "greeting") {
                // Приветствие по контексту: из папки — с её именем и числом
                // заметок (если известно); иначе — общее.
                val origin = state.origin
                if (origin is AskOrigin.Folder) {
                    // A null count means the note count is unknown, and the generic subtitle is
                    // shown. Otherwise n is passed twice: once to pick the plural form and once as
                    // the format argument. For example, 1 selects the singular form and 5 a plural
                    // form.
                    val n = state.folderNoteCount
                    val subtitle =
                        if (n != null) {
                            pluralStringResource(Res.plurals.ask_folder_greeting_subtitle, n, n)
                        } else {
                            stringResource(Res.string.ask_greeting_subtitle)
                        }
                    // Only the folder greeting passes badgeIsNoise = true; the home greeting keeps
                    // the default.
                    AskGreeting(
                        title = stringResource(Res.string.ask_folder_greeting_title, origin.name),
                        subtitle = subtitle,
                        badgeIsNoise = true,
                    )
                } else {
                    AskGreeting(
                        title = stringResource(Res.string.ask_greeting_title),
                        subtitle = stringResource(Res.string.ask_greeting_subtitle),
                    )
                }
            }
            item(key = "suggestions") {
                // Подсказки зависят только от (origin, useCase) — считаем один раз
                // на пару, а не на каждой рекомпозиции.
                val set =
                    androidx.compose.runtime.remember(state.origin, state.useCase) {
                        // Rebuilt only when origin or useCase changes. SuggestionTapped receives
                        // whatever item the list reports as tapped.
                        askSuggestions(state.origin, state.useCase)
                    }
                AskSuggestionList(
                    suggestions = set.items,
                    onClick = { onEvent(Event.SuggestionTapped(it)) },
                )
            }
        } else {
            // Keys are message ids, so rows keep their state as messages are appended. LazyColumn
            // throws on duplicate keys, so ids must be unique within a thread. Each row is built
            // from the whole list, state and onEvent, then invoked with the item scope and index,
            // so the item value itself is not used here.
            itemsIndexed(messages, key = { _, m -> m.id }) { index, _ ->
                AskScreenContentAskBodyLambdaInlinedItemsIndexedClosure7x0x3(messages, state, onEvent)(this, index)
            }
        }
    }
}
