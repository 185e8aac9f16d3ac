package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.vector.ImageVector

/** 메뉴 한 항목. onClick은 람다 하나. */
@Immutable
data class MenuAction(
    val id: String,
    val title: String,
    /** 우선순위 이미지: Material 벡터 */
    val icon: ImageVector? = null,
    /** 우선순위 이미지: SF Symbols 이름 (예: "trash", macOS NSMenu) */
    val sfSymbol: String? = null,
    val destructive: Boolean = false,
    val enabled: Boolean = true,

    /**
     * 선택적으로 AppIcon(양쪽 플랫폼 모두 렌더 가능한 union 모델)을 지정하면
     * 위 두 값 중 해당 플랫폼의 필드가 없을 때 fallback으로 자동 해소돼요.
     */
    val appIcon: AppIcon? = null,

    /** 선택적 설명 문구 */
    val subtitle: String? = null,

    /**
     * 체크(✓) 표시.
     * macOS native NSMenu의 `.on` 상태와 유사.
     */
    val checked: Boolean = false,
    val onClick: () -> Unit,
) {
    /** macOS NSMenu용 symbolName 추출(sfSymbol 우선, 없으면 appIcon). */
    val symbolName: String?
        get() = this.sfSymbol ?: this.appIcon?.sfSymbol

    /** Android용 materialIcon 추출(icon 우선, 없으면 appIcon) */
    val materialIcon: ImageVector?
        get() = this.icon ?: this.appIcon?.material
}
