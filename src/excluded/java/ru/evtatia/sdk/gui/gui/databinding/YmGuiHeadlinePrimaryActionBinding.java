/*
 * Binds the ym_gui_headline_primary_action layout, inflated into the given parent and attached to
 * it, to its TextBodyView action and TextTitle3View title. The parent serves as the root. bind
 * requires both children and fails with the name of whichever is missing first.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextTitle3View;

public final class YmGuiHeadlinePrimaryActionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextBodyView action;

  @NonNull
  public final TextTitle3View title;

  private YmGuiHeadlinePrimaryActionBinding(@NonNull View rootView, @NonNull TextBodyView action,
      @NonNull TextTitle3View title) {
    this.rootView = rootView;
    this.action = action;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiHeadlinePrimaryActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches because parent is non-null, which is what lets bind find
    // the children beneath parent.
    inflater.inflate(R.layout.ym_gui_headline_primary_action, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiHeadlinePrimaryActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // action is looked up before title, so if both are absent the exception names action.
      id = R.id.action;
      TextBodyView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.title;
      TextTitle3View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new YmGuiHeadlinePrimaryActionBinding(rootView, action, title);
    }
    // A missing id is reported as a NullPointerException, not as a resource error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
