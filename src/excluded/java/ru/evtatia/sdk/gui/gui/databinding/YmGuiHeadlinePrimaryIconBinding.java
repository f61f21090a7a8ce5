/*
 * Binds the ym_gui_headline_primary_icon layout, inflated into the given parent, to its
 * AppCompatImageView icon and TextTitle3View title. The parent is the root, and bind returns a
 * binding only when both ids resolve beneath it.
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
import ru.evtatia.sdk.gui.widget.text.TextTitle3View;

public final class YmGuiHeadlinePrimaryIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextTitle3View title;

  private YmGuiHeadlinePrimaryIconBinding(@NonNull View rootView, @NonNull AppCompatImageView icon,
      @NonNull TextTitle3View title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiHeadlinePrimaryIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is refused up front because the annotation carries no run-time check.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ym_gui_headline_primary_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiHeadlinePrimaryIconBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup. With the icon present but no title, the break leaves id
    // at R.id.title, and the message names the title.
    int id;
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextTitle3View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is not cast here, so any View is accepted as long as both children exist.
      return new YmGuiHeadlinePrimaryIconBinding(rootView, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
