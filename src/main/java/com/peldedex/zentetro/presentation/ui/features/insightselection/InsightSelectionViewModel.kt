/*
 * Keeps the insight selection screen state in step with three repository flows and turns its two
 * toggle events into repository writes on the IO dispatcher. The init block starts one collector
 * per flow, and each collector copies a single field into state. Events only write to repositories
 * and never call setState, so the screen updates when the observed flows emit again.
 */
package com.peldedex.zentetro.presentation.ui.features.insightselection

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InsightSelectionViewModel(
    private val favouriteInsightRepository: FavouriteInsightRepository,
    private val billingRepository: IBillingRepository,
    private val customPromptRepository: CustomPromptRepository,
) : BaseViewModel<InsightSelectionContract.Event, InsightSelectionContract.State, InsightSelectionContract.Effect>() {

    /**
     * State holds its default values until each observed flow first emits.
     */
    override fun createInitialState(): InsightSelectionContract.State = InsightSelectionContract.State()

    // Keeps the read-then-write favourite toggle atomic across concurrent events
    private val favouriteToggleMutex = Mutex()

    init {
        // Each collector runs in screenModelScope until that scope is cancelled.
        observeFavourites()
        observeSubscription()
        observeCustomPrompts()
    }

    override fun handleEvent(event: InsightSelectionContract.Event) {
        when (event) {
            is InsightSelectionContract.Event.ToggleFavourite ->
                screenModelScope.launch(Dispatchers.IO) {
                    favouriteToggleMutex.withLock {
                        val type = event.insightType
                        // Example: two quick taps on an insight that is not a favourite. Under the
                        // lock, the first tap reads false and adds it, then the second reads true
                        // and removes it, instead of both reading false.
                        val isCurrentlyFavourite = favouriteInsightRepository.isFavourite(type)
                        if (isCurrentlyFavourite) favouriteInsightRepository.removeFavourite(type)
                        else favouriteInsightRepository.addFavourite(type)
                    }
                }

            is InsightSelectionContract.Event.ToggleCustomFavourite -> {
                screenModelScope.launch(Dispatchers.IO) {
                    // The event carries the target value, so this write needs no prior read and no
                    // mutex.
                    customPromptRepository.setFavourite(event.promptId, event.favourite)
                }
            }
        }
    }

    private fun observeFavourites() {
        screenModelScope.launch {
            favouriteInsightRepository.getFavouritesFlow().collect { favourites ->
                setState { copy(favouriteInsightTypes = favourites) }
            }
        }
    }

    private fun observeSubscription() {
        screenModelScope.launch {
            billingRepository.isSubscribed.collect { isSubscribed ->
                setState { copy(userIsSubscribed = isSubscribed) }
            }
        }
    }

    private fun observeCustomPrompts() {
        screenModelScope.launch {
            customPromptRepository.getAllPrompts().collect { prompts ->
                setState { copy(customPrompts = prompts) }
            }
        }
    }
}
