/*
 * Renders a LeftElement by dispatching on its variant to the matching icon composable. Each icon
 * branch gets the enabled flag, and most also get the element's shape type and its text or
 * painter. Custom variants draw themselves through their own content lambda.
 */
package ru.evtatia.sdk.guiCompose.views.listItems.constructor

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.guiCompose.views.icons.IconImageView
import ru.evtatia.sdk.guiCompose.views.icons.IconValueFadeView
import ru.evtatia.sdk.guiCompose.views.icons.IconValuePrimaryView
import ru.evtatia.sdk.guiCompose.views.icons.IconValueView
import ru.evtatia.sdk.guiCompose.views.icons.IconVectorFadeView
import ru.evtatia.sdk.guiCompose.views.icons.IconVectorPrimaryView
import ru.evtatia.sdk.guiCompose.views.icons.IconVectorView

/**
 * An extension on LeftElement, so call sites write element.View(enabled); inverse defaults to
 * false, which leaves Vector icons unrotated.
 */
@Composable
fun LeftElement.View(enabled: Boolean, inverse: Boolean = false) {
    // The inverse flag reaches only the Vector branch, where it turns on rotation. Value passes no
    // shape type, and Custom receives neither enabled nor inverse, so any disabled look is left to
    // its content.
    when (this) {
        is LeftElement.Value ->
            IconValueView(
                text = text,
                enabled = enabled
            )
        is LeftElement.ValueFade ->
            IconValueFadeView(
                text = text,
                iconShapeType = iconShapeType,
                enabled = enabled
            )
        is LeftElement.ValuePrimary ->
            IconValuePrimaryView(
                text = text,
                iconShapeType = iconShapeType,
                enabled = enabled
            )
        is LeftElement.Vector ->
            IconVectorView(
                painter = painter,
                iconShapeType = iconShapeType,
                rotationEnabled = inverse,
                enabled = enabled
            )
        is LeftElement.VectorFade ->
            IconVectorFadeView(
                painter = painter,
                iconShapeType = iconShapeType,
                enabled = enabled
            )
        is LeftElement.VectorPrimary ->
            IconVectorPrimaryView(
                painter = painter,
                iconShapeType = iconShapeType,
                enabled = enabled
            )
        is LeftElement.Image ->
            IconImageView(
                painter = painter,
                iconShapeType = iconShapeType,
                enabled = enabled
            )
        is LeftElement.Custom -> content()
    }
}
