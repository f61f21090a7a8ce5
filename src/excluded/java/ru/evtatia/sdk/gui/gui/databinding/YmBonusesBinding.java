/*
 * Binds the ym_bonuses layout, whose root is a ConstraintLayout, to its icon and value views.
 * inflate creates the layout, optionally adds it to a parent and always passes the new root to
 * bind. bind then finds both children by id and either returns a binding or throws naming the
 * first missing one.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

public final class YmBonusesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ymBonusesIcon;

  @NonNull
  public final TextCaption1View ymBonusesValue;

  private YmBonusesBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ymBonusesIcon,
      @NonNull TextCaption1View ymBonusesValue) {
    this.rootView = rootView;
    this.ymBonusesIcon = ymBonusesIcon;
    this.ymBonusesValue = ymBonusesValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YmBonusesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YmBonusesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation and attachment are kept separate: a given parent only supplies layout params here.
    // attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.ym_bonuses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YmBonusesBinding bind(@NonNull View rootView) {
    // The ids are checked in order, and id is updated before each lookup. If the icon exists but
    // the value does not, id ends as R.id.ym_bonuses_value and the exception names that id.
    int id;
    missingId: {
      id = R.id.ym_bonuses_icon;
      ImageView ymBonusesIcon = ViewBindings.findChildViewById(rootView, id);
      if (ymBonusesIcon == null) {
        break missingId;
      }

      id = R.id.ym_bonuses_value;
      TextCaption1View ymBonusesValue = ViewBindings.findChildViewById(rootView, id);
      if (ymBonusesValue == null) {
        break missingId;
      }

      // The root is cast without a check, so any other root type fails with ClassCastException.
      return new YmBonusesBinding((ConstraintLayout) rootView, ymBonusesIcon, ymBonusesValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
