/*
 * Answers whether the interface is iOS, reading the platform once.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform

/**
 * Computed on first access, then cached.
 */
private val isIosUiDelegate =
    lazy {
        getPlatform().os == AppPlatform.IOS
    }

fun isIosUi() = isIosUiDelegate.value

fun isAppleUi() = isIosUi() || isMacUi
