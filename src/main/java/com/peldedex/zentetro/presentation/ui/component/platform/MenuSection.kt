package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Immutable

/** 제목이 있는 메뉴 항목 묶음. */
@Immutable
data class MenuSection(
    val title: String = "",
    val actions: List<MenuAction>,
)
