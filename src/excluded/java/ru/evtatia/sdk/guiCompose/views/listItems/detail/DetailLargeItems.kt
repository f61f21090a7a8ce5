/*
 * Builds large-layout list rows by handing ListItem a ContentElement.Large made from the title,
 * subtitle, title type and HTML flag, plus optional right and left elements. Every function
 * follows the same path. A non-null value yields a RightElement.Detail carrying value and
 * subvalue, and a non-null left source (custom content, painter or leftValue) yields one
 * LeftElement variant together with the badge painter. The functions differ only in which
 * LeftElement variant they build and in whether and how they pass an icon shape. No state is kept
 * between calls, and modifier, enabled, hasDivider and onClick go to ListItem unchanged.
 */
package ru.evtatia.sdk.guiCompose.views.listItems.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import ru.evtatia.sdk.guiCompose.views.icons.IconShapeType
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.ContentElement
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.LeftElement
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.ListItem
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.RightElement
import ru.evtatia.sdk.guiCompose.views.listItems.constructor.TextType

/**
 * Row whose left side is composable content supplied by the caller. Unlike the painter-based
 * variants it takes no shape type, so only the content and the badge reach LeftElement.Custom.
 */
@Composable
fun ItemCustomDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    leftContent: (@Composable () -> Unit)? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled,
        ),
        rightElement = when {
            // subvalue is read only when value is non-null. value = "12.50" with subvalue = null
            // gives Detail("12.50", null), while value = null with subvalue = "USD" passes null
            // and drops the subvalue.
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            // badgePainter travels only inside the left element, so a badge given without
            // leftContent is discarded with it.
            leftContent != null -> LeftElement.Custom(leftContent, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * Image variant whose shape defaults to RECTANGLE, while the vector, value-fade and value-primary
 * variants default to CIRCLE.
 */
@Composable
fun ItemImageDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.RECTANGLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled,
        ),
        rightElement = when {
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            // painter gates the whole left element. With painter = null, both leftElementShapeType
            // and badgePainter are ignored.
            painter != null -> LeftElement.Image(painter, leftElementShapeType, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * Takes the same parameters as the image row but builds LeftElement.Vector, with CIRCLE as the
 * default shape.
 */
@Composable
fun ItemVectorDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = when {
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            // The argument order is painter, shape, badge, which matches the Image, VectorFade and
            // VectorPrimary constructor calls in the other functions.
            painter != null -> LeftElement.Vector(painter, leftElementShapeType, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * Differs from ItemVectorDetailLargeView only in building LeftElement.VectorFade. The content,
 * right element and pass-through arguments are the same.
 */
@Composable
fun ItemVectorFadeDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled,
        ),
        rightElement = when {
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            painter != null -> LeftElement.VectorFade(painter, leftElementShapeType, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * Builds LeftElement.VectorPrimary. Each of the eight functions repeats the same
 * ContentElement.Large and right-element logic, so a change to a shared parameter must be made in
 * all of them.
 */
@Composable
fun ItemVectorPrimaryDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled,
        ),
        rightElement = when {
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            painter != null -> LeftElement.VectorPrimary(painter, leftElementShapeType, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * The left side is a text value rather than an icon. There is no shape parameter, so
 * LeftElement.Value receives only the text and the badge.
 */
@Composable
fun ItemValueDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    leftValue: String? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled,
        ),
        rightElement = when {
            // Only null is checked, so an empty value still counts as present: value = "" builds
            // Detail("", subvalue).
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            // The same null-only test applies here: leftValue = "" builds Value("", badgePainter)
            // instead of omitting the left element.
            leftValue != null -> LeftElement.Value(leftValue, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * Text-valued left side built as LeftElement.ValueFade, which, unlike LeftElement.Value, also
 * takes a shape, defaulting to CIRCLE.
 */
@Composable
fun ItemValueFadeDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    leftValue: String? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = when {
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            leftValue != null -> LeftElement.ValueFade(leftValue, leftElementShapeType, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}

/**
 * Same as the fade variant but builds LeftElement.ValuePrimary. Callers choose the left style only
 * by which function they call, since no parameter switches between variants.
 */
@Composable
fun ItemValuePrimaryDetailLargeView(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    subvalue: String? = null,
    leftValue: String? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        modifier = modifier,
        contentElement = ContentElement.Large(
            title = title,
            subtitle = subtitle,
            titleType = titleType,
            htmlTextEnabled = htmlTextEnabled,
        ),
        rightElement = when {
            value != null -> RightElement.Detail(value, subvalue)
            else -> null
        },
        leftElement = when {
            // With leftValue = null, the shape and the badge are both dropped, matching the
            // painter-gated icon variants.
            leftValue != null -> LeftElement.ValuePrimary(leftValue, leftElementShapeType, badgePainter)
            else -> null
        },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
    )
}
