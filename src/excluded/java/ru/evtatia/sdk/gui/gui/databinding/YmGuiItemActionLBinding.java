/*
 * Binds the ym_gui_item_action_l layout to typed fields: an action image, a left image container,
 * a title and a caption-styled subtitle. inflate attaches the layout's views to the caller's
 * parent and binds that parent, so getRoot returns the supplied container. bind checks four ids in
 * order and throws on the first one not found.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

public final class YmGuiItemActionLBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView action;

  @NonNull
  public final FrameLayout leftImageContainer;

  @NonNull
  public final TextCaption1View subTitle;

  @NonNull
  public final TextBodyView title;

  private YmGuiItemActionLBinding(@NonNull View rootView, @NonNull AppCompatImageView action,
      @NonNull FrameLayout leftImageContainer, @NonNull TextCaption1View subTitle,
      @NonNull TextBodyView title) {
    this.rootView = rootView;
    this.action = action;
    this.leftImageContainer = leftImageContainer;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiItemActionLBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent would otherwise reach the inflater; failing here names the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ym_gui_item_action_l, parent);
    // Calling this twice on one parent adds a second copy, but bind still finds the first copy's
    // views, since the search returns the first match among the parent's children.
    return bind(parent);
  }

  @NonNull
  public static YmGuiItemActionLBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.action;
      AppCompatImageView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.left_image_container;
      FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftImageContainer == null) {
        break missingId;
      }

      id = R.id.sub_title;
      // sub_title is looked up before title, so when both are absent the message names sub_title.
      TextCaption1View subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextBodyView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new YmGuiItemActionLBinding(rootView, action, leftImageContainer, subTitle, title);
    }
    // Example: if only sub_title is missing, id still holds it here and the message ends with
    // :id/sub_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
