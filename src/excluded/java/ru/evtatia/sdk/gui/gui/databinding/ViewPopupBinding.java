/*
 * Binds the popup layout's views to typed fields. Both inflate methods build the view tree from
 * the popup layout resource and pass its root to bind. bind looks up ten required children by id
 * and stores them, with the root, in final fields. The root itself serves as both getRoot and the
 * container field. Callers reach and set up the popup's buttons, image, texts and containers
 * through these public fields, which never change after construction.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.ContentScrollView;
import ru.evtatia.sdk.gui.widget.button.FlatButtonDisableView;
import ru.evtatia.sdk.gui.widget.button.PrimaryButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextTitle2View;

public final class ViewPopupBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is a FrameLayout because bind casts the passed view to one, and
   * the same object is also exposed as container.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PrimaryButtonView action;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final ImageView close;

  /**
   * This is the root view itself, cast in bind, not a child found by id.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FlatButtonDisableView hide;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout listContent;

  @NonNull
  public final ContentScrollView scrollView;

  @NonNull
  public final TextBodyView textContent;

  @NonNull
  public final TextTitle2View title;

  @NonNull
  public final FrameLayout topContainer;

  /**
   * Only bind calls this, and only after every lookup has returned a non-null view.
   */
  private ViewPopupBinding(@NonNull FrameLayout rootView, @NonNull PrimaryButtonView action,
      @NonNull FrameLayout bottomContainer, @NonNull ImageView close, @NonNull FrameLayout container,
      @NonNull FlatButtonDisableView hide, @NonNull ImageView image, @NonNull LinearLayout listContent,
      @NonNull ContentScrollView scrollView, @NonNull TextBodyView textContent,
      @NonNull TextTitle2View title, @NonNull FrameLayout topContainer) {
    this.rootView = rootView;
    this.action = action;
    this.bottomContainer = bottomContainer;
    this.close = close;
    this.container = container;
    this.hide = hide;
    this.image = image;
    this.listContent = listContent;
    this.scrollView = scrollView;
    this.textContent = textContent;
    this.title = title;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent without adding
    // the view. Adding then happens once, below, and only when asked. With attachToParent true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before the lookup, so after a break id holds the first missing
    // view's id. Checks run in the order written: if both image and title are absent, the message
    // names image.
    missingId: {
      id = R.id.action;
      PrimaryButtonView action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here. This only happens if
      // action, bottom_container and close were all found first.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.hide;
      FlatButtonDisableView hide = ViewBindings.findChildViewById(rootView, id);
      if (hide == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.list_content;
      LinearLayout listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ContentScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.text_content;
      TextBodyView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.title;
      TextTitle2View title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_container;
      FrameLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      return new ViewPopupBinding((FrameLayout) rootView, action, bottomContainer, close,
          container, hide, image, listContent, scrollView, textContent, title, topContainer);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
