/*
 * Binds the view_empty_state_vertical_action layout: a root LinearLayout holding a secondary
 * action button, an icon and body text. The two inflate overloads produce the view tree and pass
 * it to bind. bind resolves the three children by ID in a fixed order and returns the binding only
 * when all are present; otherwise it throws a NullPointerException naming the first missing ID.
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
import ru.evtatia.sdk.gui.widget.button.SecondaryButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;

public final class ViewEmptyStateVerticalActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SecondaryButtonView emptyAction;

  @NonNull
  public final AppCompatImageButton emptyIcon;

  @NonNull
  public final TextBodyView emptyText;

  private ViewEmptyStateVerticalActionBinding(@NonNull LinearLayout rootView,
      @NonNull SecondaryButtonView emptyAction, @NonNull AppCompatImageButton emptyIcon,
      @NonNull TextBodyView emptyText) {
    this.rootView = rootView;
    this.emptyAction = emptyAction;
    this.emptyIcon = emptyIcon;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyStateVerticalActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyStateVerticalActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, which is what bind
    // expects. When attachToParent is true, the root is added with addView afterwards.
    View root = inflater.inflate(R.layout.view_empty_state_vertical_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyStateVerticalActionBinding bind(@NonNull View rootView) {
    // Tracks the ID under test so the error path can report it.
    int id;
    // Lookup order is action, icon, text. With icon and text both absent, the block breaks at the
    // icon check and the message names empty_icon.
    missingId: {
      id = R.id.empty_action;
      SecondaryButtonView emptyAction = ViewBindings.findChildViewById(rootView, id);
      if (emptyAction == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      AppCompatImageButton emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextBodyView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast assumes the layout's top element
      // is a LinearLayout.
      return new ViewEmptyStateVerticalActionBinding((LinearLayout) rootView, emptyAction,
          emptyIcon, emptyText);
    }
    // id still holds the failed lookup's ID, converted to its resource name so the message shows
    // the ID's name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
