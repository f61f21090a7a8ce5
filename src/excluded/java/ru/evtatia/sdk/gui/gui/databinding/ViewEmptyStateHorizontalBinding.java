/*
 * Binds the view_empty_state_horizontal layout, exposing its icon, its caption text and the root
 * LinearLayout. The root also fills the emptyStateContainer field. inflate creates the tree and
 * delegates to bind, which looks up the two children in order and throws naming the first one it
 * cannot find.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

public final class ViewEmptyStateHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton emptyIcon;

  /**
   * Refers to the same object as rootView: bind casts the root itself into this field rather than
   * looking up a child.
   */
  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final TextCaption1View emptyText;

  private ViewEmptyStateHorizontalBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton emptyIcon, @NonNull LinearLayout emptyStateContainer,
      @NonNull TextCaption1View emptyText) {
    this.rootView = rootView;
    this.emptyIcon = emptyIcon;
    this.emptyStateContainer = emptyStateContainer;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyStateHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyStateHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done separately with addView, so
    // bind receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.view_empty_state_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyStateHorizontalBinding bind(@NonNull View rootView) {
    // Last ID attempted; the throw uses it to name the missing view.
    int id;
    missingId: {
      id = R.id.emptyIcon;
      AppCompatImageButton emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      // There is no lookup and no break here, because the root itself is the container. If
      // emptyIcon was found but the root is not a LinearLayout, this line throws
      // ClassCastException before emptyText is checked.
      LinearLayout emptyStateContainer = (LinearLayout) rootView;

      id = R.id.emptyText;
      TextCaption1View emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      return new ViewEmptyStateHorizontalBinding((LinearLayout) rootView, emptyIcon,
          emptyStateContainer, emptyText);
    }
    // Reached only through a break. id then holds emptyIcon or emptyText, whichever lookup came
    // back null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
