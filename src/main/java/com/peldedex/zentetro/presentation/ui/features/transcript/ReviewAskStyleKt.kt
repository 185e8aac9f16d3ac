@file:JvmName("ReviewAskStyleKt")

package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.platform.model.AppPlatform

/** iOS uses the system review sheet; every other platform asks two-step. */
fun reviewAskStyle(os: AppPlatform): ReviewAskStyle =
    if (os == AppPlatform.IOS) ReviewAskStyle.SYSTEM_SHEET else ReviewAskStyle.TWO_STEP
