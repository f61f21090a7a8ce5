/*
 * Gives typed access to the appcompat Toolbar inside the view_toolbar_no_divider layout. The
 * layout is inflated into the given parent and attached to it, and the parent becomes the root
 * that bind searches.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;

public final class ViewToolbarNoDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar toolbar;

  private ViewToolbarNoDividerBinding(@NonNull View rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToolbarNoDividerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, the two-argument inflate attaches the inflated
    // views to parent, so bind can find the toolbar beneath it.
    inflater.inflate(R.layout.view_toolbar_no_divider, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewToolbarNoDividerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ViewToolbarNoDividerBinding(rootView, toolbar);
    }
    // getResourceName gives the full name in package:type/entry form, ending in id/toolbar when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
