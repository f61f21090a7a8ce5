/*
 * Binds the ym_gui_base_bottom_sheet layout, a LinearLayout root holding a FrameLayout
 * base_container. inflate builds the view, attaches it to parent only when asked, and passes the
 * new root to bind. bind requires the container and throws with its resource name if it is absent.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;

public final class YmGuiBaseBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout baseContainer;

  private YmGuiBaseBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout baseContainer) {
    this.rootView = rootView;
    this.baseContainer = baseContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiBaseBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YmGuiBaseBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so that its layout params apply to the root,
    // while attachment itself happens through addView.
    View root = inflater.inflate(R.layout.ym_gui_base_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YmGuiBaseBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.base_container;
      FrameLayout baseContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseContainer == null) {
        break missingId;
      }

      // Reaching here means base_container was found. The root is then cast to LinearLayout, which
      // throws ClassCastException for any other root type.
      return new YmGuiBaseBottomSheetBinding((LinearLayout) rootView, baseContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
