/*
 * Binds view_image_view_pager: a ConstraintLayout root holding a ViewPager2, a
 * CirclePageIndicator, a bookmark FrameLayout and a bookmark icon view. inflate builds the tree
 * and optionally attaches it. bind then resolves all four children by ID in order, returning the
 * binding or throwing with the first missing ID. Callers drive the pager and indicator through the
 * public fields; the binding itself connects nothing between them.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.pager.CirclePageIndicator;
import ru.evtatia.sdk.gui.widgetV2.image.IconVectorSmallView;

public final class ViewImageViewPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bookmarkIconLayout and bookmarkIconView are each looked up from rootView by their own ID.
   * Because findChildViewById searches descendants, neither has to be a direct child of the root.
   */
  @NonNull
  public final FrameLayout bookmarkIconLayout;

  @NonNull
  public final IconVectorSmallView bookmarkIconView;

  @NonNull
  public final ViewPager2 imageViewPager;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  private ViewImageViewPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bookmarkIconLayout, @NonNull IconVectorSmallView bookmarkIconView,
      @NonNull ViewPager2 imageViewPager, @NonNull CirclePageIndicator pageIndicator) {
    this.rootView = rootView;
    this.bookmarkIconLayout = bookmarkIconLayout;
    this.bookmarkIconView = bookmarkIconView;
    this.imageViewPager = imageViewPager;
    this.pageIndicator = pageIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload for use without a parent: no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewImageViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToRoot false keeps the returned view as the
    // ConstraintLayout root that bind casts.
    View root = inflater.inflate(R.layout.view_image_view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewImageViewPagerBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the error path can name the failed one.
    int id;
    // Lookups run in the order bookmark layout, bookmark icon, pager, indicator. If the pager and
    // indicator are both missing, the message names image_view_pager.
    missingId: {
      id = R.id.bookmark_icon_layout;
      FrameLayout bookmarkIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIconLayout == null) {
        break missingId;
      }

      id = R.id.bookmark_icon_view;
      IconVectorSmallView bookmarkIconView = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIconView == null) {
        break missingId;
      }

      id = R.id.image_view_pager;
      ViewPager2 imageViewPager = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPager == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      // Reached only when all four children exist. The cast requires the layout root to be a
      // ConstraintLayout and otherwise throws ClassCastException.
      return new ViewImageViewPagerBinding((ConstraintLayout) rootView, bookmarkIconLayout,
          bookmarkIconView, imageViewPager, pageIndicator);
    }
    // Turns the failed numeric ID into its resource name, for example one ending in
    // id/page_indicator when only the indicator was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
