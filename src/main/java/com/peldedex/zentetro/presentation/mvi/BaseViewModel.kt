package com.peldedex.zentetro.presentation.mvi

import cafe.adriel.voyager.core.model.ScreenModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The screens' MVI base: events go in through [setEvent] to [handleEvent], the state comes out of
 * [uiState], one-off effects out of [uiEffect].
 */
abstract class BaseViewModel<Event : UiEvent, State : UiState, Effect : UiEffect> : ScreenModel {

    abstract fun createInitialState(): State

    abstract fun handleEvent(event: Event)

    // Lazy, so that createInitialState() may read the subclass's own properties.
    private val _uiState: MutableStateFlow<State> by lazy { MutableStateFlow(createInitialState()) }
    val uiState: StateFlow<State> get() = _uiState.asStateFlow()

    private val _effect = Channel<Effect>(Channel.BUFFERED)
    val uiEffect: Flow<Effect> = _effect.receiveAsFlow()

    private var scope: CoroutineScope? = null

    /**
     * The model's own scope, cancelled when Voyager disposes the model (and made again on the next
     * use, as Voyager does). Voyager's screenModelScope would tie the Koin singletons that the
     * screens koinInject to whichever screen last made a model, and cancel them with that screen.
     */
    val screenModelScope: CoroutineScope
        get() = synchronized(this) {
            scope?.takeIf { it.isActive } ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also { scope = it }
        }

    override fun onDispose() {
        synchronized(this) { scope?.cancel() }
    }

    val currentState: State get() = _uiState.value

    fun setEvent(event: Event) = handleEvent(event)

    fun setState(reduce: State.(State) -> State) {
        _uiState.update { it.reduce(it) }
    }

    fun setEffect(builder: () -> Effect) {
        val effectValue = builder()
        screenModelScope.launch { _effect.send(effectValue) }
    }
}
