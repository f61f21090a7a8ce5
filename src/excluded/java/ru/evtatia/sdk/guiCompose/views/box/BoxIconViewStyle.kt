/*
 * Maps each of the two box icon styles to a pair of theme colors. Tint puts inverse text on the
 * tint background, and Inverse puts primary text on the card background.
 */
package ru.evtatia.sdk.guiCompose.views.box

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.evtatia.sdk.guiCompose.theme.YooTheme

internal enum class BoxIconViewStyle {
    Tint, Inverse;

    internal val textColor: Color
        @Composable
        get() = when (this) {
            BoxIconViewStyle.Tint -> YooTheme.colors.type.inverse
            BoxIconViewStyle.Inverse -> YooTheme.colors.type.primary
        }

    internal val backgroundColor: Color
        @Composable
        get() = when (this) {
            BoxIconViewStyle.Tint -> YooTheme.colors.theme.tint
            BoxIconViewStyle.Inverse -> YooTheme.colors.background.card
        }
}
