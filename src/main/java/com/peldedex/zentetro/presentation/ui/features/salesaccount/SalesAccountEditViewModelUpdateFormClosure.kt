/*
 * Wraps a form-edit reducer so that each edit also recomputes canSubmit using the view model's
 * rule.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

/**
 * フォーム更新用の Reduce。渡された [reduce] を適用した後、
 * 結果の状態から `canSubmit` を再評価する。
 */
internal class SalesAccountEditViewModelUpdateFormClosure(
    private val reduce: SalesAccountEditContract.State.() -> SalesAccountEditContract.State,
    private val model: SalesAccountEditViewModel,
) : (SalesAccountEditContract.State) -> SalesAccountEditContract.State {

    override fun invoke(state: SalesAccountEditContract.State): SalesAccountEditContract.State {
        val it = state.reduce()
        // canSubmit is judged on the edited state, so the flag matches the new field values.
        return it.copy(canSubmit = model.canSubmit(it))
    }
}
