/*
 * Builds an EditLabelsViewModel whose only dependency, a LabelRepository, is fetched from the Koin
 * scope; Koin throws if no LabelRepository is defined.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.presentation.ui.features.labels.EditLabelsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedFactoryOfDefaultClosure0x4 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val labelRepository: LabelRepository = scope.get()

        // The view model is returned as Any, and the caller casts it.
        return EditLabelsViewModel(
            labelRepository = labelRepository
        )
    }
}
