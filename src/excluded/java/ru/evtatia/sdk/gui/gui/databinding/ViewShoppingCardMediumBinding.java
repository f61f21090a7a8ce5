/*
 * Binds the medium shopping card layout to typed fields. inflate builds the tree from its layout
 * resource and passes the root to bind. bind finds twelve required child views by id and stops at
 * the first one absent with a NullPointerException that names it. The ConstraintLayout root is
 * kept privately and is reachable only through getRoot. Callers get direct access to the card's
 * photo and placeholder images, three sticker views, bookmark views and text views. Every field is
 * final and set once by the private constructor.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;
import ru.evtatia.sdk.gui.widget.text.TextCaption2View;
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorSmallView;
import ru.evtatia.sdk.gui.widgetV2.sticker.StickerView;

public final class ViewShoppingCardMediumBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the passed view to that type before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextCaption2View advertisingTextView;

  @NonNull
  public final IconVectorSmallView bookmarkImageView;

  @NonNull
  public final FrameLayout bookmarkLayout;

  @NonNull
  public final StickerView creditStickerView;

  @NonNull
  public final FrameLayout infoLayout;

  @NonNull
  public final StickerView offerStickerView;

  @NonNull
  public final StickerView percentStickerView;

  @NonNull
  public final AppCompatImageView photoImageView;

  @NonNull
  public final CardView photoLayout;

  @NonNull
  public final AppCompatImageView photoPlaceholderImageView;

  @NonNull
  public final TextCaption1View titleTextView;

  @NonNull
  public final TextCaption1View valueTextView;

  /**
   * Private, so instances come only from bind after all twelve lookups have returned views. The
   * parameter order must match the order in which bind passes its locals.
   */
  private ViewShoppingCardMediumBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextCaption2View advertisingTextView,
      @NonNull IconVectorSmallView bookmarkImageView, @NonNull FrameLayout bookmarkLayout,
      @NonNull StickerView creditStickerView, @NonNull FrameLayout infoLayout,
      @NonNull StickerView offerStickerView, @NonNull StickerView percentStickerView,
      @NonNull AppCompatImageView photoImageView, @NonNull CardView photoLayout,
      @NonNull AppCompatImageView photoPlaceholderImageView,
      @NonNull TextCaption1View titleTextView, @NonNull TextCaption1View valueTextView) {
    this.rootView = rootView;
    this.advertisingTextView = advertisingTextView;
    this.bookmarkImageView = bookmarkImageView;
    this.bookmarkLayout = bookmarkLayout;
    this.creditStickerView = creditStickerView;
    this.infoLayout = infoLayout;
    this.offerStickerView = offerStickerView;
    this.percentStickerView = percentStickerView;
    this.photoImageView = photoImageView;
    this.photoLayout = photoLayout;
    this.photoPlaceholderImageView = photoPlaceholderImageView;
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShoppingCardMediumBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShoppingCardMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Calling with attachToParent true and a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_shopping_card_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShoppingCardMediumBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before the lookup, so after a break id holds the first missing
    // view's id. Checks run in the order listed, which is alphabetical by id name. For example,
    // with creditStickerView and titleTextView both absent, the message names creditStickerView.
    missingId: {
      id = R.id.advertisingTextView;
      TextCaption2View advertisingTextView = ViewBindings.findChildViewById(rootView, id);
      if (advertisingTextView == null) {
        break missingId;
      }

      id = R.id.bookmarkImageView;
      IconVectorSmallView bookmarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkImageView == null) {
        break missingId;
      }

      id = R.id.bookmarkLayout;
      FrameLayout bookmarkLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkLayout == null) {
        break missingId;
      }

      id = R.id.creditStickerView;
      StickerView creditStickerView = ViewBindings.findChildViewById(rootView, id);
      if (creditStickerView == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      FrameLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.offerStickerView;
      StickerView offerStickerView = ViewBindings.findChildViewById(rootView, id);
      if (offerStickerView == null) {
        break missingId;
      }

      id = R.id.percentStickerView;
      StickerView percentStickerView = ViewBindings.findChildViewById(rootView, id);
      if (percentStickerView == null) {
        break missingId;
      }

      id = R.id.photoImageView;
      // photoImageView and photoPlaceholderImageView are separate ids and both must be present;
      // neither lookup stands in for the other.
      AppCompatImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      id = R.id.photoLayout;
      CardView photoLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = R.id.photoPlaceholderImageView;
      AppCompatImageView photoPlaceholderImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoPlaceholderImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextCaption1View titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextCaption1View valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A root of the wrong type that still holds
      // every child therefore passes each check and then throws ClassCastException.
      return new ViewShoppingCardMediumBinding((ConstraintLayout) rootView, advertisingTextView,
          bookmarkImageView, bookmarkLayout, creditStickerView, infoLayout, offerStickerView,
          percentStickerView, photoImageView, photoLayout, photoPlaceholderImageView, titleTextView,
          valueTextView);
    }
    // getResourceName resolves the stored id to its full resource name. bind throws instead of
    // returning a binding with missing fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
