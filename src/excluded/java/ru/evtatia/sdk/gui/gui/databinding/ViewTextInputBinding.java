/*
 * Binds the text input layout into a caller's container. inflate adds the layout's views straight
 * into parent and then binds parent itself, so getRoot returns the caller's view, not one created
 * here. bind finds the animator, edit text and input layout by id and throws, naming the id, at
 * the first one absent.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import ru.evtatia.sdk.gui.gui.R;

public final class ViewTextInputBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever view is passed to bind, which after inflate
   * is the caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ViewAnimator animator;

  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  private ViewTextInputBinding(@NonNull View rootView, @NonNull ViewAnimator animator,
      @NonNull AppCompatEditText editText, @NonNull TextInputLayout inputLayout) {
    this.rootView = rootView;
    this.animator = animator;
    this.editText = editText;
    this.inputLayout = inputLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the views are added into it, and no overload works without one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent because parent is non-null.
    inflater.inflate(R.layout.view_text_input, parent);
    // Binding parent rather than a separate root means the lookups search everything under parent,
    // including views it held before this call.
    return bind(parent);
  }

  @NonNull
  public static ViewTextInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.animator;
      ViewAnimator animator = ViewBindings.findChildViewById(rootView, id);
      if (animator == null) {
        break missingId;
      }

      id = R.id.edit_text;
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any view type is accepted as the root.
      return new ViewTextInputBinding(rootView, animator, editText, inputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
