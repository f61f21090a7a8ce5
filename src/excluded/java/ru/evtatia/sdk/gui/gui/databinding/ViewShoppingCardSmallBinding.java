/*
 * Binds the small shopping card layout. inflate builds the tree from its layout resource and bind
 * keeps the ConstraintLayout root, under both getRoot and root, plus a required image and title
 * found by id. The first missing child stops bind with a NullPointerException that names its id.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

public final class ViewShoppingCardSmallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; set from the cast in bind, not from a lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView shoppingCardImage;

  @NonNull
  public final TextCaption1View shoppingCardTitle;

  private ViewShoppingCardSmallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull AppCompatImageView shoppingCardImage,
      @NonNull TextCaption1View shoppingCardTitle) {
    this.rootView = rootView;
    this.root = root;
    this.shoppingCardImage = shoppingCardImage;
    this.shoppingCardTitle = shoppingCardTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShoppingCardSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShoppingCardSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only reads layout params from parent; attachToParent true then adds the view
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_shopping_card_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShoppingCardSmallBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a wrongly typed root throws ClassCastException
      // whatever children it has.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.shopping_card_image;
      AppCompatImageView shoppingCardImage = ViewBindings.findChildViewById(rootView, id);
      if (shoppingCardImage == null) {
        break missingId;
      }

      // Reached only if the image was found. With both children absent, the message names the
      // image's id, not the title's.
      id = R.id.shopping_card_title;
      TextCaption1View shoppingCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (shoppingCardTitle == null) {
        break missingId;
      }

      return new ViewShoppingCardSmallBinding((ConstraintLayout) rootView, root, shoppingCardImage,
          shoppingCardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
