package com.peldedex.zentetro.presentation.mvi

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createComposeRule
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Rule

/**
 * The Koin singletons that screens koinInject (home, record, main) keep their work (the notes
 * list stream, the recording timer) while other screens come and go; only their own disposal
 * ends it.
 */
class BaseViewModelScopeTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * One object stands for the event, state and effect types, since this model needs none of
     * them.
     */
    private object None : UiEvent, UiState, UiEffect

    private class Model : BaseViewModel<None, None, None>() {
        override fun createInitialState() = None
        override fun handleEvent(event: None) = Unit
    }

    /** A screen with a model of its own, as the screens that use koinScreenModel have. */
    private class Page(override val key: String, private val onShown: () -> Unit) : Screen {
        @Composable
        override fun Content() {
            // Giving the page a screen model of its own means that replacing the page disposes a
            // model. That is the case in which the singleton's scope must stay alive.
            rememberScreenModel { object : ScreenModel {} }
            onShown()
        }
    }

    @Test
    fun `a singleton's work outlives the screen shown when it began and ends with its own disposal`() {
        val singleton = Model()
        var stream: Job? = null
        lateinit var navigator: cafe.adriel.voyager.navigator.Navigator
        compose.setContent {
            // Content can run more than once, so the null check launches the work only on the
            // first run.
            Navigator(Page("sign-in") { if (stream == null) stream = singleton.screenModelScope.launch { awaitCancellation() } }) {
                navigator = it
                CurrentScreen()
            }
        }
        compose.waitForIdle()
        // The screen that was shown when the work began is replaced and disposed.
        compose.runOnIdle { navigator.replaceAll(Page("home") {}) }
        compose.waitForIdle()
        // The sign-in page and its model are gone by now, yet the singleton's job is still
        // running.
        assertTrue(stream!!.isActive)

        // Only the singleton's own disposal cancels its scope.
        singleton.onDispose()
        assertFalse(stream!!.isActive)
    }
}
