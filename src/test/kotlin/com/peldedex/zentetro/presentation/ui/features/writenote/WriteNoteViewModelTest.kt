package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import com.mohamedrejeb.richeditor.model.RichTextState
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.usecase.features.account.CheckSubscriptionLimitUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.testing.ScratchApp
import com.peldedex.zentetro.testing.fake
import database.Label
import io.github.jan.supabase.SupabaseClient
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.koin.compose.KoinContext

/** Writing a note through the view model: the text is stored and filed into the chosen folder. */
@OptIn(ExperimentalCoroutinesApi::class)
class WriteNoteViewModelTest {

    /**
     * Every call on every noted fake, in order, with its arguments.
     */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** An implementation of [T] whose calls are noted and answered by [answer]. */
    private inline fun <reified T : Any> noted(noinline answer: (String, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
        fake { name, args -> calls += name to args.toList(); answer(name, args) }

    private val compose = createComposeRule()
    private val app = ScratchApp("write")

    /** The graph stops after the composition is gone, so its settings listeners detach from a live node. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun after() = app.close()
    }).around(compose)

    /**
     * Main runs unconfined, so each event's work finishes inside setEvent and its calls can be
     * read right after.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun aNewNoteIsSavedAndFiledIntoItsFolder() {
        // Any other call throws, so the save path may touch only this function.
        val records = noted<RecordRepository> { name, _ ->
            // A suspend function returning a Result has a mangled name and hands the Result back
            // unboxed: the new note's id.
            if (name.startsWith("insertTextNote")) 42 else error("unexpected $name")
        }
        // getLabel echoes the id it is asked for, under a fixed name.
        val labels = noted<LabelRepository> { name, args ->
            when (name) {
                "getLabel" -> Label(id = args[0] as Long, name = "Groceries", created_at = 0L)
                "assignLabelToRecording" -> Unit
                else -> error("unexpected $name")
            }
        }
        // A free user with no tracked counters is not limited.
        val billing = noted<IBillingRepository> { name, _ ->
            if (name == "isSubscribed") MutableStateFlow(false) else error("unexpected $name")
        }
        // Every usage query answers null, meaning no tracked counters.
        val usage = noted<UsageRepository> { _, _ -> null }
        // The real access check, built over the fakes, which the limit check below relies on.
        val access = CheckFeatureAccessUseCase(
            billing, usage, noted<AiPoweredRecordingRepository>(), noted<ZenteTroDatabase>(), Dispatchers.Unconfined,
        )
        val vm = WriteNoteViewModel(
            recordRepository = records,
            checkSubscriptionLimitUseCase = CheckSubscriptionLimitUseCase(access, Dispatchers.Unconfined),
            // No backend here: the remote config fails and the defaults stay.
            getAppRemoteConfigUseCase = GetAppRemoteConfigUseCase(noted<SupabaseClient>(), noted<ZenteTroDatabase>(), Dispatchers.Unconfined),
            labelRepository = labels,
            analyticsHelper = object : UnifiedAnalyticsHelper() {
                // Only the auto-filing log is overridden.
                override fun logNoteAutoFiled(via: String) = Unit
            },
            recordingId = null,
            fileIntoFolderId = 7L,
        )

        vm.setEvent(WriteNoteContract.Event.UpdateTitle("Shopping"))
        vm.setEvent(WriteNoteContract.Event.UpdateContent("<p>milk, eggs</p>"))
        vm.setEvent(WriteNoteContract.Event.SaveNote)

        // Exactly one insert. On failure the message lists every call made.
        val insert = calls.singleOrNull { it.first.startsWith("insertTextNote") }?.second ?: error("calls: $calls")
        // Argument 1 is the title and argument 2 the content, both passed through unchanged.
        assertEquals("Shopping", insert[1])
        assertEquals("<p>milk, eggs</p>", insert[2])
        // The new note's id from the insert, 42, and the folder from fileIntoFolderId, 7.
        assertEquals(listOf<Any?>(42, 7), calls.single { it.first == "assignLabelToRecording" }.second.take(2))
        // The saving flag is cleared once the save finishes.
        assertEquals(false, vm.currentState.isSaving)
        // First the saved notice, then navigation to the new note's id.
        assertEquals(
            listOf(WriteNoteContract.Effect.ShowNoteSaved, WriteNoteContract.Effect.NavigateToTranscript(42)),
            runBlocking { vm.uiEffect.take(2).toList() },
        )
    }

    @Test
    fun twoWriteScreensInARowEachStartEmpty() {
        // The app's own Koin graph, so the screen builds its view model as the app does.
        val koin = app.start()
        lateinit var navigator: Navigator
        // The graph is handed in: koin-compose keeps the first default it finds for the whole run.
        compose.setContent {
            KoinContext(koin) {
                // The navigator is kept so a second screen can be pushed from the test.
                Navigator(WriteNoteScreen()) { navigator = it; CompositionLocalProvider(LocalAppNavigator provides it) { CurrentScreen() } }
            }
        }
        // The title field comes first.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Shopping")
        compose.onNodeWithText("Shopping").assertExists()

        // Pushed on the UI thread once idle. The second screen files into folder 7.
        compose.runOnIdle { navigator.push(WriteNoteScreen(labelId = 7L)) }
        // Only the top screen is composed, so no node may still carry the first screen's title.
        compose.onAllNodesWithText("Shopping").assertCountEquals(0)
    }

    @Test
    fun anEmptyEditorIsRefused() = runBlocking {
        // The view model as the app's graph builds it.
        val vm = app.start().get<WriteNoteViewModel>()
        vm.setEvent(WriteNoteContract.Event.UpdateTitle("Shopping"))
        // What the screen hands on from its rich editor with nothing typed in it.
        WriteNoteScreenContentClosure3x1(vm, RichTextState(), mutableStateOf(vm.currentState), mutableStateOf(false)).invoke(this)
        // Saved after the editor handed on empty content.
        vm.setEvent(WriteNoteContract.Event.SaveNote)

        // Refused: nothing is saved and the screen just leaves.
        assertEquals(WriteNoteContract.Effect.NavigateBack, vm.uiEffect.first())
    }
}
