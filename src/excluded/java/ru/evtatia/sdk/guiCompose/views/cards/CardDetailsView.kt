package ru.evtatia.sdk.guiCompose.views.cards

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.util.formatCardNumberWithDotMask

/**
 * Компонент для отображения банковских карт.
 * Состоит из фоновой картинки и поверх фонового изображения текста, который может находиться в различных позициях:
 * - эмитент банка в левом верхнем углу
 * - энкоженный номер карты в середине справа
 * - срок действия карты в левом нижнем углу
 *
 * Доступные варианты использования при рендеринге [CardDetailsView]:
 * - рендер пустой разметки с фоновой картинкой
 * - рендер разметки с фоновой картинкой и текстовых полей или их отдельных элементов.
 *
 * @param backgroundPainter фоновое изображение карты
 * @param modifier модификатор корневой разметки
 * @param contentColor цвет контента
 * @param cardNumber номер карты
 * @param cardExpiryDate срок действия карты
 * @param bankPainter эмитент
 * @param isProgress признак загрузки
 *
 * @see CardDetailsView
 */
@Composable
fun CardDetailsView(
    backgroundPainter: Painter,
    modifier: Modifier = Modifier,
    contentColor: Color = YooTheme.colors.type.primary,
    cardNumber: String? = null,
    cardExpiryDate: String? = null,
    bankPainter: Painter? = null,
    isProgress: Boolean = false
) {
    // The card always takes the theme's card width and height and corner radius. Zero elevation
    // means no shadow is drawn.
    Card(
        modifier = modifier.size(width = YooTheme.dimens.cardViewWidth, height = YooTheme.dimens.cardViewHeight),
        shape = RoundedCornerShape(YooTheme.dimens.radiusCard),
        elevation = 0.dp
    ) {

        // Declared before the content so the text and icons draw on top of the image. A null
        // description keeps this decorative image out of accessibility.
        Image(
            painter = backgroundPainter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )

        CardDetailsContent(
            contentColor = contentColor,
            cardNumber = cardNumber,
            cardExpiryDate = cardExpiryDate,
            bankPainter = bankPainter,
            isProgress = isProgress
        )
    }
}

/**
 * Компонент для отображения банковских карт.
 * Состоит из задний фона карты и поверх заднего фона изображение с контентом в различных позициях:
 * - эмитент банка в левом верхнем углу
 * - энкоженный номер карты в середине справа
 * - срок действия карты в левом нижнем углу
 *
 * Доступные варианты использования при рендеринге [CardDetailsView]:
 * - рендер пустой разметки с цветом под фоном
 * - рендер разметки с цветом фона и контентом.
 *
 * @param backgroundColor цвет фона
 * @param modifier модификатор корневой разметки
 * @param contentColor цвет контента
 * @param cardNumber номер карты
 * @param cardExpiryDate срок действия карты
 * @param bankPainter эмитент
 * @param isProgress признак загрузки
 *
 * @see CardDetailsView
 */
@Composable
fun CardDetailsView(
    backgroundColor: Color,
    modifier: Modifier = Modifier,
    contentColor: Color = YooTheme.colors.type.primary,
    cardNumber: String? = null,
    cardExpiryDate: String? = null,
    bankPainter: Painter? = null,
    isProgress: Boolean = false,
) {
    // No image in this variant: the Card's own background colour fills the rounded shape.
    Card(
        modifier = modifier.size(width = YooTheme.dimens.cardViewWidth, height = YooTheme.dimens.cardViewHeight),
        shape = RoundedCornerShape(YooTheme.dimens.radiusCard),
        backgroundColor = backgroundColor,
        elevation = 0.dp
    ) {

        CardDetailsContent(
            contentColor = contentColor,
            cardNumber = cardNumber,
            cardExpiryDate = cardExpiryDate,
            bankPainter = bankPainter,
            isProgress = isProgress
        )
    }
}

/**
 * Shared body of both CardDetailsView variants. Both pass every argument, so these defaults are
 * not used by them.
 */
@Composable
private fun CardDetailsContent(
    contentColor: Color = YooTheme.colors.type.primary,
    cardNumber: String? = null,
    cardExpiryDate: String? = null,
    bankPainter: Painter? = null,
    isProgress: Boolean = false
) {
    // Card passes its fixed size down as minimum constraints, so this Box fills the card and the
    // alignments below refer to the card's corners.
    Box {
        // эмитент банка
        if (bankPainter != null) {
            // The tint repaints the logo in contentColor, so the painter's own colours are not
            // shown.
            Icon(
                painter = bankPainter,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = YooTheme.dimens.spaceS, top = YooTheme.dimens.spaceS)
                    .height(bankLogoHeight),
                tint = contentColor,
            )
        }

        // номер карты
        if (cardNumber != null) {
            // Any non-null number, even an empty one, goes through the dot-mask formatter. Only
            // null hides this text.
            Text(
                text = formatCardNumberWithDotMask(cardNumber),
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = YooTheme.dimens.spaceS),
                style = YooTheme.typography.bodyMedium.copy(color = contentColor)
            )
        }

        // срок действия карты
        if (cardExpiryDate != null) {
            // The expiry date is shown exactly as passed, with no formatting.
            Text(
                text = cardExpiryDate,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = YooTheme.dimens.spaceS, bottom = YooTheme.dimens.spaceS),
                style = YooTheme.typography.caption1.copy(color = contentColor)
            )
        }

        // The indicator is declared last, so it draws over the logo, number and date, which stay
        // visible. It uses the theme tint rather than contentColor.
        if (isProgress) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = YooTheme.colors.theme.tint
            )
        }
    }
}

private val bankLogoHeight = 24.dp
