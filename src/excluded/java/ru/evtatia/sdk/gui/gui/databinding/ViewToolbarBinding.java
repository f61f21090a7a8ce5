/*
 * Gives typed access to the TopBarDefault inside the view_toolbar layout. inflate adds that
 * layout's views directly into the given parent and then passes the parent to bind, so the parent
 * itself becomes the binding's root.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.TopBarDefault;

public final class ViewToolbarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TopBarDefault topBar;

  private ViewToolbarBinding(@NonNull View rootView, @NonNull TopBarDefault topBar) {
    this.rootView = rootView;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected explicitly, because the annotation is not enforced at run time, and the
    // check runs before any inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_toolbar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Leaving the labeled block means the lookup failed, and id still holds the id that was not
    // found, which the exception then names.
    missingId: {
      id = R.id.top_bar;
      TopBarDefault topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new ViewToolbarBinding(rootView, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
