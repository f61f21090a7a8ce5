/*
 * Binds the ym_gui_item_copy layout's guideline, title text and value button to typed fields.
 * inflate attaches the layout to the caller's parent and binds that parent, so getRoot returns the
 * caller's container. bind needs all three ids and names the first one it fails to find, checking
 * guideline, then title, then value.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.button.FlatButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;

public final class YmGuiItemCopyBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * The Guideline is a ConstraintLayout helper view, yet it is bound and must be present just like
   * the visible views.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextBodyView title;

  @NonNull
  public final FlatButtonView value;

  private YmGuiItemCopyBinding(@NonNull View rootView, @NonNull Guideline guideline,
      @NonNull TextBodyView title, @NonNull FlatButtonView value) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.title = title;
    this.value = value;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiItemCopyBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check makes a null parent fail with its name before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ym_gui_item_copy, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiItemCopyBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.title;
      TextBodyView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.value;
      // value must be a FlatButtonView; the generic lookup is cast to the assigned type, so a view
      // of another class with this id fails with ClassCastException.
      FlatButtonView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new YmGuiItemCopyBinding(rootView, guideline, title, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
