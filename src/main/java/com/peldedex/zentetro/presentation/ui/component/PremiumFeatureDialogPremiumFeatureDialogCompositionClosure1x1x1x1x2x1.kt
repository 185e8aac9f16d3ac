package com.peldedex.zentetro.presentation.ui.component

import io.github.alexzhirkevich.compottie.DotLottie
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import zentetro.composeapp.generated.resources.Res

/** Reads [lottieFile] from the compose resources and wraps it as a dotLottie composition spec. */
internal class PremiumFeatureDialogPremiumFeatureDialogCompositionClosure1x1x1x1x2x1(
    private val lottieFile: String,
) : suspend () -> LottieCompositionSpec {
    /**
     * The file is read on every invocation; nothing is cached here, and a missing resource
     * surfaces as the read's exception.
     */
    override suspend fun invoke(): LottieCompositionSpec =
        LottieCompositionSpec.DotLottie(Res.readBytes(lottieFile))
}
