/*
 * Binds the ym_gui_empty_state_large_view layout to its action button, icon, subtitle and title
 * views. inflate adds the layout's views directly under the given parent and binds against that
 * parent, so the parent is the root returned by getRoot. bind needs all four children and fails on
 * the first one it cannot find.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.button.FlatButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextTitle3View;
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorFadeLargeView;

public final class YmGuiEmptyStateLargeViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FlatButtonView action;

  @NonNull
  public final IconVectorFadeLargeView icon;

  @NonNull
  public final TextBodyView subtitle;

  @NonNull
  public final TextTitle3View title;

  private YmGuiEmptyStateLargeViewBinding(@NonNull View rootView, @NonNull FlatButtonView action,
      @NonNull IconVectorFadeLargeView icon, @NonNull TextBodyView subtitle,
      @NonNull TextTitle3View title) {
    this.rootView = rootView;
    this.action = action;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiEmptyStateLargeViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check runs before inflation, so a null parent leaves nothing half-built, and the message
    // names the parameter.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ym_gui_empty_state_large_view, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiEmptyStateLargeViewBinding bind(@NonNull View rootView) {
    // Lookups run in the order action, icon, subtitle, title. For example, with action and icon
    // present but no subtitle, the break happens with id set to R.id.subtitle, and title is never
    // searched for.
    int id;
    missingId: {
      id = R.id.action;
      FlatButtonView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.icon;
      IconVectorFadeLargeView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextBodyView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextTitle3View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new YmGuiEmptyStateLargeViewBinding(rootView, action, icon, subtitle, title);
    }
    // The resource name is resolved only on failure, so a successful bind does no name lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
