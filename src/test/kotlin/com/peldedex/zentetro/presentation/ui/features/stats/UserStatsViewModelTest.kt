package com.peldedex.zentetro.presentation.ui.features.stats

import com.peldedex.zentetro.domain.model.user.UserStatsData
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.testing.fake
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

/** The stats job: the figures the repository holds reach the screen and the text it shares. */
@OptIn(ExperimentalCoroutinesApi::class)
class UserStatsViewModelTest {
    /**
     * The view model launches on Dispatchers.Main, which the JVM lacks. Unconfined, its work runs
     * at once inside setEvent.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    /**
     * Restores the real Main so no later test inherits this dispatcher.
     */
    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun sharingPutsTheStoredFiguresIntoTheShareText() {
        val stats = UserStatsData(timeSavedHours = 1.46, totalRecordings = 4, currentStreak = 2, wordsGeneratedByAI = 900, novelPagesEquivalent = 3)
        val vm = UserStatsViewModel(fake<UserStatsRepository> { name, _ ->
            when {
                name == "observeUserStatsData" -> flowOf(stats)
                // A function returning Result has a mangled JVM name; suspended, it hands the value back unboxed.
                name.startsWith("getUserStatsData") -> stats
                else -> Unit
            }
        })
        vm.setEvent(UserStatsContract.Event.ShareStats)

        val effect = runBlocking { vm.uiEffect.first() } as UserStatsContract.Effect.ShowShareDialog
        // 1.46 hours is shown with one decimal, as 1.5. The other figures appear as stored.
        assertEquals(
            "ZenteTro has saved me 1.5 hours so far! 4 recordings, a 2-day streak and 900 words written by AI – that’s 3 novel pages.",
            effect.shareText,
        )
    }
}
