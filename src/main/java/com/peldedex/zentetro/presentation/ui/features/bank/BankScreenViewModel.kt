/*
 * Drives the bank sheet: it keeps the coin balance, subscription status and rewarded-ad readiness
 * in state, and turns screen events into coin rewards, ad displays and paywall requests.
 * Construction starts two collectors on screenModelScope, then registers an ad-loaded callback and
 * requests the first ad. A shown rewarded ad feeds its reward back through handleEvent as
 * OnRewardEarned, which credits coins, loads the next ad and logs analytics. Paywall requests are
 * handed to the shared global view model.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logRewardedAdReward
import com.peldedex.zentetro.data.local.repository.CoinRepository
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.platform.ads.AdMobController
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel

import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch

class BankScreenViewModel(
    private val coinRepository: CoinRepository,
    private val billingRepository: IBillingRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val adMobController: AdMobController,
    private val globalViewModel: GlobalViewModel
) : BaseViewModel<BankContract.Event, BankContract.State, BankContract.Effect>() {

    init {
        initializeState()
        setupAdMobController()
    }

    override fun createInitialState(): BankContract.State = BankContract.State()

    private fun setupAdMobController() {
        // Registered before the first load is requested; each reported value is copied into
        // isRewardedAdLoaded.
        adMobController.isRewardedAdLoaded = { isRewardedAdLoaded ->
            Napier.d("isRewardedAdLoaded: $isRewardedAdLoaded")
            setState { copy(isRewardedAdLoaded = isRewardedAdLoaded) }
        }
        adMobController.loadRewardedAd()
    }

    private fun initializeState() {
        screenModelScope.launch {
            try {
                // Each emitted balance replaces coins in state; on failure the error message, or a
                // fallback text when it is null, is sent as a ShowMessage effect and loading
                // stops.
                coinRepository.coins().collect { event ->
                    setState { copy(coins = event) }
                }
            } catch (e: Throwable) {
                setEffect {
                    BankContract.Effect.ShowMessage(
                        e.message ?: "Unknown error occurred"
                    )
                }
                setState { copy(isLoading = false) }
            }
        }
        screenModelScope.launch {
            // A StateFlow never completes, so loading only ends here once collection stops with an error
            try {
                billingRepository.isSubscribed.collect { event ->
                    setState { copy(isLoading = false, isSubToUnlimited = event) }
                }
            } catch (e: Throwable) {
                setState { copy(isLoading = false) }
            }
        }
    }

    override fun handleEvent(event: BankContract.Event) {
        when (event) {
            is BankContract.Event.OnRewardEarned -> handleRewardEarned(event.coins)
            is BankContract.Event.ShowPaywall -> handleShowPaywall()
            is BankContract.Event.ShowRewardedAd -> handleShowRewardedAd()
        }
    }

    private fun handleShowRewardedAd() {
        // The reward amount is sent back through handleEvent rather than credited here, so every
        // reward takes the same path.
        adMobController.showRewardedAd { reward ->
            handleEvent(BankContract.Event.OnRewardEarned(reward))
        }
    }

    private fun handleRewardEarned(coins: Int) {
        screenModelScope.launch {
            // The earned amount is added to the balance. The next ad is loaded only after this
            // call returns without throwing.
            coinRepository.useCoins(add = coins)
            adMobController.loadRewardedAd()
        }
        // Runs right away, outside the coroutine, so the reward is logged whether or not crediting
        // the coins succeeds.
        analyticsHelper.logRewardedAdReward()
    }

    private fun handleShowPaywall() {
        globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
    }
}
