/*
 * Binds view_form_select, whose views are inflated straight into a caller-supplied parent rather
 * than under a root of their own. The only inflate overload requires that parent, adds the
 * layout's views to it and binds the parent. As a result, rootView is the parent, and the arrow,
 * divider, title and value fields are found beneath it. bind throws naming the first of those four
 * IDs it cannot find.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

public final class ViewFormSelectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final View divider;

  @NonNull
  public final TextCaption1View title;

  @NonNull
  public final TextBodyView value;

  private ViewFormSelectBinding(@NonNull View rootView, @NonNull AppCompatImageView arrow,
      @NonNull View divider, @NonNull TextCaption1View title, @NonNull TextBodyView value) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.divider = divider;
    this.title = title;
    this.value = value;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload, because the layout's views need a container to be added to.
   */
  @NonNull
  public static ViewFormSelectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the views land inside it and the returned
    // value is not needed; bind then searches the parent.
    inflater.inflate(R.layout.view_form_select, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewFormSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider is typed as a plain View, so any view type carrying this ID satisfies the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.title;
      TextCaption1View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.value;
      TextBodyView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // No cast: the root is kept as a plain View, so any container passed to bind is accepted.
      return new ViewFormSelectBinding(rootView, arrow, divider, title, value);
    }
    // Reached only through a break; id holds arrow, divider, title or value, whichever was the
    // first lookup to return null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
