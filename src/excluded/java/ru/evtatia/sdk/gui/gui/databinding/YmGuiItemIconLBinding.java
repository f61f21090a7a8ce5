/*
 * Binds a larger icon row layout to typed fields: an AppCompatImageView icon, a left image
 * container, a caption sub title and a body-text title. inflate adds the layout's views to the
 * given parent and passes that parent to bind, so the parent is the binding's root. bind resolves
 * the four ids in the order icon, container, sub title, title. It throws a NullPointerException
 * with the first missing id's resource name, so it either returns a complete binding or none.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

/**
 * The constructor is private and is called only after every lookup succeeds, so each public view
 * field is non-null.
 */
public final class YmGuiItemIconLBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final TextCaption1View subTitle;

    @NonNull
    public final TextBodyView title;

    private YmGuiItemIconLBinding(@NonNull View rootView, @NonNull AppCompatImageView icon,
                                  @NonNull FrameLayout leftImageContainer, @NonNull TextCaption1View subTitle,
                                  @NonNull TextBodyView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.leftImageContainer = leftImageContainer;
        this.subTitle = subTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // After inflate the root is the caller's parent, not a view created for this row.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemIconLBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // Without this check a null parent would reach inflate; here it fails early with the
        // message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The views are attached into parent; inflating the same layout twice there produces
        // duplicate ids, and bind then picks whichever match the search reaches first.
        inflater.inflate(R.layout.ym_gui_item_icon_l, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemIconLBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.icon;
            // The cast to AppCompatImageView is implied by the variable type, so a different view
            // class under this id throws ClassCastException, not the missing-view exception.
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.left_image_container;
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.sub_title;
            // The sub title must be present too; a layout that has icon, container and title but
            // no sub_title is rejected here.
            TextCaption1View subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all four lookups found a view.
            return new YmGuiItemIconLBinding(rootView, icon, leftImageContainer, subTitle, title);
        }
        // In the case above, id is R.id.sub_title and the exception message ends with that
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
