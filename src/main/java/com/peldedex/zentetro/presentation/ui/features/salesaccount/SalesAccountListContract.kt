/*
 * Declares the state, events and one-shot effects of the sales account list screen: the screen
 * sends Event values to the view model, reads State to render, and handles each Effect once,
 * either to navigate or to show a snackbar.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * State starts with isLoading true and an empty list, so the first frame shows loading until the
 * view model replaces the state.
 */
interface SalesAccountListContract {
    /**
     * UI 状态
     *
     * - [isLoading] 列表加载中。
     * - [query] 当前搜索关键字。
     * - [organizationId] 当前隶属组织 id，可为 null。
     * - [accounts] 当前可见账号列表。
     * - [canCreate] 是否可以新建账号。
     * - [errorMessage] 最近一次错误。
     */
    data class State(
        val isLoading: Boolean = true,
        val query: String = "",
        val organizationId: String? = null,
        val accounts: List<SalesAccount> = emptyList(),
        val canCreate: Boolean = true,
        val errorMessage: String? = null
    ) : UiState

    sealed interface Event : UiEvent {
        /** 拉取/重拉账号列表。 */
        data object Refresh : Event

        /** 关键字变化。 */
        data class OnQueryChange(val query: String) : Event

        /** 点击"新建"按钮。 */
        data object OnCreateClick : Event

        /** 点击列表项 → 进入详情。 */
        data class OnAccountClick(val accountId: String) : Event
    }

    /**
     * Effects are not kept in State; the screen collects each one as it is emitted.
     */
    sealed interface Effect : UiEffect {
        data class ShowSnack(val message: String) : Effect
        data class NavigateToDetail(val accountId: String) : Effect
        data object NavigateToCreate : Effect
    }
}
