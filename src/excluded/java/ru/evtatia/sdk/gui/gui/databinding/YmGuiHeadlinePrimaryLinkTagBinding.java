/*
 * Binds the ym_gui_headline_primary_link_tag layout, inflated into the given parent, to its
 * TextTitle3View link and TagButtonView tag. The parent is the root that bind searches. Both
 * children must exist, or bind throws naming the first missing id.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.button.TagButtonView;
import ru.evtatia.sdk.gui.widget.text.TextTitle3View;

public final class YmGuiHeadlinePrimaryLinkTagBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextTitle3View link;

  @NonNull
  public final TagButtonView tag;

  private YmGuiHeadlinePrimaryLinkTagBinding(@NonNull View rootView,
      @NonNull TextTitle3View link, @NonNull TagButtonView tag) {
    this.rootView = rootView;
    this.link = link;
    this.tag = tag;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiHeadlinePrimaryLinkTagBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // A non-null root with the two-argument inflate attaches the inflated views to parent, so bind
    // can look beneath it.
    inflater.inflate(R.layout.ym_gui_headline_primary_link_tag, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiHeadlinePrimaryLinkTagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // link is checked first, so a layout missing both views reports link.
      id = R.id.link;
      TextTitle3View link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.tag;
      TagButtonView tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      return new YmGuiHeadlinePrimaryLinkTagBinding(rootView, link, tag);
    }
    // Only this failure path touches resources, while a successful bind just wraps the found
    // views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
