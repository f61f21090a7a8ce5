/*
 * Maps each of the four large icon chip styles to theme colors for text, icon and background, each
 * with an enabled and a disabled variant. Every getter is composable, so these colors can only be
 * read during composition. Most styles share colors; the tables below differ mainly at
 * InverseDark.
 */
package ru.evtatia.sdk.guiCompose.views.chips

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.evtatia.sdk.guiCompose.theme.YooTheme

internal enum class ChipIconLargeViewStyle {
    Tint, FadeTint, InverseTint, InverseDark;

    /**
     * FadeTint and InverseTint share this text color and match in every table except
     * backgroundColor.
     */
    internal val textColor: Color
        @Composable
        get() = when (this) {
            ChipIconLargeViewStyle.Tint -> YooTheme.colors.type.inverse
            ChipIconLargeViewStyle.FadeTint -> YooTheme.colors.theme.tint
            ChipIconLargeViewStyle.InverseTint -> YooTheme.colors.theme.tint
            ChipIconLargeViewStyle.InverseDark -> YooTheme.colors.background.black
        }

    /**
     * The three tint styles share the plain disable color, and only InverseDark uses ghostInverse.
     */
    internal val disabledTextColor: Color
        @Composable
        get() = when (this) {
            ChipIconLargeViewStyle.Tint -> YooTheme.colors.type.disable
            ChipIconLargeViewStyle.FadeTint -> YooTheme.colors.type.disable
            ChipIconLargeViewStyle.InverseTint -> YooTheme.colors.type.disable
            ChipIconLargeViewStyle.InverseDark -> YooTheme.colors.type.ghostInverse
        }

    /**
     * For the three tint styles the icon color equals the text color, while InverseDark uses
     * symbolDefault from the icon palette instead of black.
     */
    internal val iconColor: Color
        @Composable
        get() = when (this) {
            ChipIconLargeViewStyle.Tint -> YooTheme.colors.type.inverse
            ChipIconLargeViewStyle.FadeTint -> YooTheme.colors.theme.tint
            ChipIconLargeViewStyle.InverseTint -> YooTheme.colors.theme.tint
            ChipIconLargeViewStyle.InverseDark -> YooTheme.colors.theme.icon.symbolDefault
        }

    /**
     * Matches disabledTextColor, style by style.
     */
    internal val disabledIconColor: Color
        @Composable
        get() = when (this) {
            ChipIconLargeViewStyle.Tint -> YooTheme.colors.type.disable
            ChipIconLargeViewStyle.FadeTint -> YooTheme.colors.type.disable
            ChipIconLargeViewStyle.InverseTint -> YooTheme.colors.type.disable
            ChipIconLargeViewStyle.InverseDark -> YooTheme.colors.type.ghostInverse
        }

    /**
     * InverseDark pairs this white background with its black text color.
     */
    internal val backgroundColor: Color
        @Composable
        get() = when (this) {
            ChipIconLargeViewStyle.Tint -> YooTheme.colors.theme.tint
            ChipIconLargeViewStyle.FadeTint -> YooTheme.colors.theme.tintGhost
            ChipIconLargeViewStyle.InverseTint -> YooTheme.colors.theme.tintCard
            ChipIconLargeViewStyle.InverseDark -> YooTheme.colors.background.white
        }

    /**
     * Disabled backgrounds ignore the tint variant, and only InverseDark switches to the inverse
     * ripple color.
     */
    internal val disabledBackgroundColor: Color
        @Composable
        get() = when (this) {
            ChipIconLargeViewStyle.Tint -> YooTheme.colors.background.actionRipple
            ChipIconLargeViewStyle.FadeTint -> YooTheme.colors.background.actionRipple
            ChipIconLargeViewStyle.InverseTint -> YooTheme.colors.background.actionRipple
            ChipIconLargeViewStyle.InverseDark -> YooTheme.colors.background.actionRippleInverse
        }
}
