/*
 * Builds AWT popup menus from grouped actions or Compose context items and shows them at a screen
 * point over the focused window, or the first showing one. Both show and showContextItems fill a
 * new PopupMenu and pass it to showPopup. showPopup detaches the last menu, attaches the new one,
 * converts the point to window coordinates and shows it. The only shared state is the last window
 * and menu pair, so each popup replaces the previous attachment.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.ContextMenuItem
import java.awt.CheckboxMenuItem
import java.awt.KeyboardFocusManager
import java.awt.MenuItem
import java.awt.MouseInfo
import java.awt.Point
import java.awt.PopupMenu
import java.awt.Window
import javax.swing.SwingUtilities

/**
 * macOS 原生菜单桥接。
 *
 * 把 [PopupMenu] 挂到当前活跃 `Window`，再用 [PopupMenu.show] 弹出。
 */
object MacNativeMenu {
    /**
     * The last attached window and menu pair, kept so the next showPopup can detach it.
     */
    private var previous: Pair<Window, PopupMenu>? = null

    /**
     * When no window has focus, this falls back to the first showing window; null when none is
     * showing, which makes both show methods return false.
     */
    private fun activeWindow(): Window? = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
        ?: Window.getWindows().firstOrNull { it.isShowing }

    /** 窗口所在屏幕的缩放倍率，默认取当前活跃窗口；取不到时为 1.0。 */
    fun scale(window: Window? = activeWindow()): Double =
        window?.graphicsConfiguration?.defaultTransform?.scaleX?.takeIf { it > 0 } ?: 1.0

    /** 当前鼠标在「全局屏幕坐标系（point）」下的位置。 */
    fun pointer(): Point? = MouseInfo.getPointerInfo()?.location

    /**
     * 在指定屏幕位置弹出分组原生菜单。
     *
     * @param sections 分组动作列表，跳过 actions 为空的分组；存在任一 [MenuAction.checked] 时整菜单使用勾选项。
     * @return 是否成功弹出（无活跃窗口或异常时为 false）。
     */
    fun show(
        sections: List<MenuSection>,
        screen: Point,
        onAction: (MenuAction) -> Unit,
    ): Boolean {
        val window = activeWindow() ?: return false
        val menu = PopupMenu()
        val nonEmpty = sections.filter { it.actions.isNotEmpty() }
        // One checked action in any section turns every item into a checkbox item. For example,
        // sections [A checked] and [B] give two checkbox items, with B unticked.
        val checkable = nonEmpty.any { section -> section.actions.any { it.checked } }
        nonEmpty.forEachIndexed { index, section ->
            if (index > 0) menu.addSeparator()
            if (section.title.isNotBlank()) {
                // A blank title adds no header; a non-blank one becomes a disabled item.
                menu.add(MenuItem(section.title).apply { isEnabled = false })
            }
            section.actions.forEach { action ->
                val item = if (checkable) {
                    CheckboxMenuItem(action.title, action.checked).apply {
                        // The listener fires on every toggle and passes the original action,
                        // whatever the new state.
                        addItemListener { onAction(action) }
                    }
                } else {
                    MenuItem(action.title).apply { addActionListener { onAction(action) } }
                }
                item.isEnabled = action.enabled
                menu.add(item)
            }
        }
        return showPopup(window, menu, screen)
    }

    /** 在鼠标位置弹出纯动作列表。 */
    fun showContextItems(items: List<ContextMenuItem>): Boolean {
        val window = activeWindow() ?: return false
        val screen = pointer() ?: return false
        val menu = PopupMenu()
        items.forEach { entry ->
            menu.add(MenuItem(entry.label).apply { addActionListener { entry.onClick() } })
        }
        return showPopup(window, menu, screen)
    }

    private fun showPopup(window: Window, menu: PopupMenu, screen: Point): Boolean {
        // 先从原窗口移除上一次挂载的菜单
        previous?.let { (old, popup) ->
            runCatching { old.remove(popup) }
        }
        window.add(menu)
        previous = window to menu
        val local = Point(screen)
        // This converts the copy in place, so the caller's point stays unchanged. For example,
        // screen (500,300) over a window at (200,100) gives local (300,200).
        SwingUtilities.convertPointFromScreen(local, window)
        // If show throws, the result is false, but the menu stays attached and recorded in
        // previous.
        return runCatching {
            menu.show(window, local.x, local.y)
            true
        }.getOrDefault(false)
    }
}
