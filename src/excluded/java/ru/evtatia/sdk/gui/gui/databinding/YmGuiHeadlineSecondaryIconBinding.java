/*
 * Binds the views of the ym_gui_headline_secondary_icon layout, an icon image and a title, to
 * typed fields. inflate adds the layout into the caller's parent, which then serves as the root
 * that bind searches and getRoot returns. bind checks the icon first and the title second, so a
 * layout lacking both reports only the icon's id.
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
import ru.evtatia.sdk.gui.widget.text.TextHeadline1View;

public final class YmGuiHeadlineSecondaryIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextHeadline1View title;

  private YmGuiHeadlineSecondaryIconBinding(@NonNull View rootView,
      @NonNull AppCompatImageView icon, @NonNull TextHeadline1View title) {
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
  public static YmGuiHeadlineSecondaryIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this two-argument call attaches the inflated views to it; the
    // returned view is not needed because bind works on parent.
    inflater.inflate(R.layout.ym_gui_headline_secondary_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiHeadlineSecondaryIconBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.icon;
      // findChildViewById returns null when rootView is not a ViewGroup, so binding a single leaf
      // view always ends in the exception below.
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextHeadline1View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new YmGuiHeadlineSecondaryIconBinding(rootView, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
