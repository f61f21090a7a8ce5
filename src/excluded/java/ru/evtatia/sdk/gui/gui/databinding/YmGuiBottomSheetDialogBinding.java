/*
 * Binds the ym_gui_bottom_sheet_dialog layout, whose root is a ContentScrollView containing a
 * LinearLayout items_container. inflate creates the root, attaches it to parent on request and
 * hands it to bind. bind looks up the container and exposes the root twice, once through getRoot
 * and once as scrollView.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.ContentScrollView;

public final class YmGuiBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final ContentScrollView rootView;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final ContentScrollView scrollView;

  private YmGuiBottomSheetDialogBinding(@NonNull ContentScrollView rootView,
      @NonNull LinearLayout itemsContainer, @NonNull ContentScrollView scrollView) {
    this.rootView = rootView;
    this.itemsContainer = itemsContainer;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ContentScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static YmGuiBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YmGuiBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.ym_gui_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YmGuiBottomSheetDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.items_container;
      // The lookup searches only below rootView, so the root itself cannot be found this way. That
      // is why scrollView comes from casting the root instead of from an id.
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      // scrollView and rootView hold the same object, and a root of any other type throws
      // ClassCastException.
      ContentScrollView scrollView = (ContentScrollView) rootView;

      return new YmGuiBottomSheetDialogBinding((ContentScrollView) rootView, itemsContainer,
          scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
