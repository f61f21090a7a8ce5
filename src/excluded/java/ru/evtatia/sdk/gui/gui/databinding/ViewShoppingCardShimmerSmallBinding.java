/*
 * Wraps the small shimmer card layout, keeping only its ShimmerLayout root. inflate builds it and
 * optionally adds it to a parent, and bind checks and casts it.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.ShimmerLayout;

public final class ViewShoppingCardShimmerSmallBinding implements ViewBinding {
  @NonNull
  private final ShimmerLayout rootView;

  private ViewShoppingCardShimmerSmallBinding(@NonNull ShimmerLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewShoppingCardShimmerSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewShoppingCardShimmerSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; with attachToParent true, parent must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.view_shopping_card_shimmer_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewShoppingCardShimmerSmallBinding bind(@NonNull View rootView) {
    // A null root throws here with the message rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No children are looked up, so any ShimmerLayout root binds; a root of another type throws
    // ClassCastException.
    return new ViewShoppingCardShimmerSmallBinding((ShimmerLayout) rootView);
  }
}
