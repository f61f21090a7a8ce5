/*
 * Provides internal composable list rows that each build one ListItem from three slots: an
 * optional left element, a title content element and an optional detail text on the right. The
 * variants differ only in which LeftElement subtype they create for the left slot and in the
 * default shape they give it. Title, title type, HTML flag, enabled state, divider, click handler
 * and modifier are passed straight through to ListItem. No state is kept here, so each row
 * recomposes purely from its arguments. Callers pick a variant by the kind of left visual they
 * have: an image, a vector painter, a short text value or a custom composable.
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
 * Shows the painter as LeftElement.Image. Its default shape is RECTANGLE, while the vector and
 * fade/primary value variants default to CIRCLE.
 */
@Composable
internal fun ItemImageDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.RECTANGLE,
    onClick: (() -> Unit)? = null,
) {
    // The left element is built only when painter is non-null. With painter = null and
    // badgePainter = b, the row gets no left visual and b is dropped, because the badge travels
    // only inside the left element. In the same way, value = null leaves the right slot empty.
    ListItem(
        leftElement = painter?.let {
            // The shape comes from leftElementShapeType, so callers can override the rectangular
            // default per row.
            LeftElement.Image(
                painter = painter,
                shapeType = leftElementShapeType,
                badgePainter = badgePainter,
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Builds the same row as ItemImageDetailView, but the painter goes into LeftElement.Vector and the
 * default shape is a circle.
 */
@Composable
internal fun ItemVectorDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    // The null rules match the image variant: no painter means no left element and no badge, and
    // no value means no right detail.
    ListItem(
        leftElement = painter?.let {
            LeftElement.Vector(
                painter = painter,
                shapeType = leftElementShapeType,
                badgePainter = badgePainter,
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Builds the same vector row, but with LeftElement.VectorFade as the left element. All other slots
 * are filled exactly as in ItemVectorDetailView.
 */
@Composable
internal fun ItemVectorFadeDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    // Only the LeftElement subtype distinguishes this body from the other painter-based rows.
    ListItem(
        leftElement = painter?.let {
            LeftElement.VectorFade(
                painter = painter,
                shapeType = leftElementShapeType,
                badgePainter = badgePainter,
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Builds the same vector row, but with LeftElement.VectorPrimary as the left element. Defaults and
 * null handling match the other painter-based variants.
 */
@Composable
internal fun ItemVectorPrimaryDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    painter: Painter? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        leftElement = painter?.let {
            LeftElement.VectorPrimary(
                painter = painter,
                shapeType = leftElementShapeType,
                badgePainter = badgePainter,
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Shows the text leftValue on the left through LeftElement.Value. This variant has no shape
 * parameter and passes none on, unlike the fade and primary value variants.
 */
@Composable
internal fun ItemValueDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    leftValue: String? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // Both sides here are text: leftValue fills the left slot and value fills the right Detail
    // slot. A null removes only its own side. For example, leftValue = "A" with value = null gives
    // a left text and the title, with nothing on the right.
    ListItem(
        leftElement = leftValue?.let {
            LeftElement.Value(
                value = leftValue,
                badgePainter = badgePainter,
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let {  RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Builds the same text-on-the-left row as ItemValueDetailView, but uses LeftElement.ValueFade,
 * which also takes a shape with a circular default.
 */
@Composable
internal fun ItemValueFadeDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    leftValue: String? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        leftElement = leftValue?.let {
            // The badge is attached only when leftValue is non-null, since it is passed inside
            // this element.
            LeftElement.ValueFade(
                value = leftValue,
                shapeType = leftElementShapeType,
                badgePainter = badgePainter
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Builds the same text-on-the-left row, but uses LeftElement.ValuePrimary, with the shape again
 * defaulting to a circle.
 */
@Composable
internal fun ItemValuePrimaryDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    leftValue: String? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    leftElementShapeType: IconShapeType = IconShapeType.CIRCLE,
    onClick: (() -> Unit)? = null,
) {
    ListItem(
        leftElement = leftValue?.let {
            LeftElement.ValuePrimary(
                value = leftValue,
                shapeType = leftElementShapeType,
                badgePainter = badgePainter
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}

/**
 * Takes an arbitrary composable for the left slot instead of a painter or text. Like
 * ItemValueDetailView, it has no shape parameter.
 */
@Composable
internal fun ItemCustomDetailView(
    title: String,
    modifier: Modifier = Modifier,
    titleType: TextType = TextType.PRIMARY,
    value: String? = null,
    leftContent: (@Composable () -> Unit)? = null,
    badgePainter: Painter? = null,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    htmlTextEnabled: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // leftContent is only wrapped in LeftElement.Custom and passed on, not called here. A null
    // leftContent leaves the left slot empty and drops badgePainter with it.
    ListItem(
        leftElement = leftContent?.let {
            LeftElement.Custom(
                content = leftContent,
                badgePainter = badgePainter,
            )
        },
        contentElement = ContentElement.Default(
            title = title,
            type = titleType,
            htmlTextEnabled = htmlTextEnabled
        ),
        rightElement = value?.let { RightElement.Detail(text = value) },
        enabled = enabled,
        hasDivider = hasDivider,
        onClick = onClick,
        modifier = modifier
    )
}
