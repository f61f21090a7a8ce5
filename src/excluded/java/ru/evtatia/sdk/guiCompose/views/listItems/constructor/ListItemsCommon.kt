/*
 * Shared building blocks for list item rows: a bottom-aligned divider for a Box, plus title and
 * subtitle text composables. Both text composables choose ClickableHtmlText or plain Text from a
 * flag. They resolve color through getTextColor, where an explicit color comes first and the theme
 * otherwise, and they cut overflow with an ellipsis after one line, or after multilineTextMaxLines
 * lines when multiline is set.
 */
package ru.evtatia.sdk.guiCompose.views.listItems.constructor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.text.ClickableHtmlText

internal const val rightElementWidthPercent = 0.5f

const val disabledAlpha = 0.3f

private val titlePaddingBottom = 5.dp

/**
 * Lets code outside this file read the title's bottom spacing, which stays private here.
 */
internal fun getTitlePaddingBottom() = titlePaddingBottom

@Composable
internal fun BoxScope.ListItemDivider() {
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(YooTheme.dimens.dividerHeight)
            .background(YooTheme.colors.background.divider)
            .align(Alignment.BottomCenter)
    )
}

const val multilineTextMaxLines = 2

@Composable
internal fun ListItemTitleText(
    text: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    color: Color? = null,
    multiline: Boolean = false,
    htmlTextEnabled: Boolean = false
) {
    // The HTML branch folds the resolved color into the style with copy, since only a style is
    // passed to it; the Text branch passes style and color separately, so both branches paint the
    // same color.
    if (htmlTextEnabled) {
        ClickableHtmlText(
            modifier = modifier.padding(bottom = titlePaddingBottom),
            text = text,
            style = getTextStyle(titleType).copy(color = getTextColor(titleType, color)),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (multiline) multilineTextMaxLines else 1
        )
    } else {
        Text(
            modifier = modifier.padding(bottom = titlePaddingBottom),
            text = text,
            style = getTextStyle(titleType),
            color = getTextColor(titleType, color),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (multiline) multilineTextMaxLines else 1
        )
    }
}

@Composable
internal fun ListItemSubtitleText(
    text: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.SECONDARY,
    color: Color? = null,
    multiline: Boolean = false,
    htmlTextEnabled: Boolean = false
) {
    // Unlike the title, the subtitle always uses caption1 and adds no bottom padding; here
    // titleType only chooses the color.
    if (htmlTextEnabled) {
        ClickableHtmlText(
            modifier = modifier,
            text = text,
            style = YooTheme.typography.caption1.copy(color = getTextColor(titleType, color)),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (multiline) multilineTextMaxLines else 1
        )
    } else {
        Text(
            modifier = modifier,
            text = text,
            style = YooTheme.typography.caption1,
            color = getTextColor(titleType, color),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (multiline) multilineTextMaxLines else 1
        )
    }
}

/**
 * An explicit color wins; with null, the theme color follows the type, so null and SECONDARY give
 * colors.type.secondary.
 */
@Composable
private fun getTextColor(titleType: TextType, color: Color?) = color
    ?: when (titleType) {
        TextType.PRIMARY -> YooTheme.colors.type.primary
        TextType.SECONDARY -> YooTheme.colors.type.secondary
        else -> YooTheme.colors.type.primary
    }

/**
 * Only the title uses this: PRIMARY maps to bodyMedium and SECONDARY to body.
 */
@Composable
private fun getTextStyle(textType: TextType) = when (textType) {
    TextType.PRIMARY -> YooTheme.typography.bodyMedium
    TextType.SECONDARY -> YooTheme.typography.body
}
