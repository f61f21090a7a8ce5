/*
 * Binds the view_empty_state_vertical_title layout: an icon, body text and a title under a root
 * LinearLayout, which is also exposed as emptyStateContainer. Both inflate overloads build the
 * tree and call bind. bind looks up icon, text and title in that order and returns the binding
 * only if all three exist; otherwise it throws with the first missing ID.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextTitle2View;

public final class ViewEmptyStateVerticalTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton emptyIcon;

  /**
   * Refers to the same LinearLayout as rootView; bind fills it by casting the root, not by a
   * lookup.
   */
  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final TextBodyView emptyText;

  @NonNull
  public final TextTitle2View emptyTitle;

  private ViewEmptyStateVerticalTitleBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton emptyIcon, @NonNull LinearLayout emptyStateContainer,
      @NonNull TextBodyView emptyText, @NonNull TextTitle2View emptyTitle) {
    this.rootView = rootView;
    this.emptyIcon = emptyIcon;
    this.emptyStateContainer = emptyStateContainer;
    this.emptyText = emptyText;
    this.emptyTitle = emptyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyStateVerticalTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload for callers without a parent: no layout params from a parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyStateVerticalTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only; attachToRoot false keeps the returned view as
    // the layout root for bind.
    View root = inflater.inflate(R.layout.view_empty_state_vertical_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyStateVerticalTitleBinding bind(@NonNull View rootView) {
    // Set before each lookup so the throw names the lookup that failed.
    int id;
    // Checks run icon, text, title. If text and title are both missing, the block breaks at the
    // text check and the message names empty_text.
    missingId: {
      id = R.id.empty_icon;
      AppCompatImageButton emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      // The root serves as the container; a root that is not a LinearLayout throws
      // ClassCastException here, once empty_icon has been found.
      LinearLayout emptyStateContainer = (LinearLayout) rootView;

      id = R.id.empty_text;
      TextBodyView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextTitle2View emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the root is cast again for the rootView
      // field.
      return new ViewEmptyStateVerticalTitleBinding((LinearLayout) rootView, emptyIcon,
          emptyStateContainer, emptyText, emptyTitle);
    }
    // Converts the failed ID to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
