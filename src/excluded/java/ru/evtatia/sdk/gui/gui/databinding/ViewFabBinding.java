/*
 * Binds view_fab, a layout whose root is itself a FloatingActionButton. The binding therefore
 * holds no child fields, and getRoot returns the button directly. inflate creates the button and
 * optionally attaches it to a parent; bind only checks for null and casts.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.evtatia.sdk.gui.gui.R;

public final class ViewFabBinding implements ViewBinding {
  @NonNull
  private final FloatingActionButton rootView;

  private ViewFabBinding(@NonNull FloatingActionButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FloatingActionButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the button as the returned view; addView does the attaching when
    // asked.
    View root = inflater.inflate(R.layout.view_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFabBinding bind(@NonNull View rootView) {
    // Explicit null check, since there is no child lookup here that would otherwise fail on a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FloatingActionButton fails this cast with ClassCastException.
    return new ViewFabBinding((FloatingActionButton) rootView);
  }
}
