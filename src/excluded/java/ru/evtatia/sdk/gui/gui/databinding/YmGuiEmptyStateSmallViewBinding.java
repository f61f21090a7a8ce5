/*
 * Binds the ym_gui_empty_state_small_view layout, inflated straight into the given parent, to its
 * icon, title and two Guideline views. The parent becomes the root. bind succeeds only when all
 * four ids resolve under it, and otherwise throws with the name of the first unresolved id.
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
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorFadeView;

public final class YmGuiEmptyStateSmallViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final IconVectorFadeView icon;

  @NonNull
  public final Guideline leftSide;

  @NonNull
  public final Guideline rightSide;

  @NonNull
  public final TextCaption1View title;

  private YmGuiEmptyStateSmallViewBinding(@NonNull View rootView, @NonNull IconVectorFadeView icon,
      @NonNull Guideline leftSide, @NonNull Guideline rightSide,
      @NonNull TextCaption1View title) {
    this.rootView = rootView;
    this.icon = icon;
    this.leftSide = leftSide;
    this.rightSide = rightSide;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiEmptyStateSmallViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the annotation does not stop a null at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ym_gui_empty_state_small_view, parent);
    return bind(parent);
  }

  @NonNull
  public static YmGuiEmptyStateSmallViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id before its lookup, so after a break id still names the view that was
      // missing.
      id = R.id.icon;
      IconVectorFadeView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The Guidelines are required like any other child: if left_side is absent, the exception
      // names it even though icon was found.
      id = R.id.left_side;
      Guideline leftSide = ViewBindings.findChildViewById(rootView, id);
      if (leftSide == null) {
        break missingId;
      }

      id = R.id.right_side;
      Guideline rightSide = ViewBindings.findChildViewById(rootView, id);
      if (rightSide == null) {
        break missingId;
      }

      id = R.id.title;
      TextCaption1View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Only reached when all four lookups returned non-null views.
      return new YmGuiEmptyStateSmallViewBinding(rootView, icon, leftSide, rightSide,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
