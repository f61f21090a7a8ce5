/*
 * Binds an icon row layout to three typed views: an AppCompatImageView icon, a left image
 * container and a body-text title. inflate attaches the layout to a parent the caller supplies and
 * runs bind on that parent, which then serves as the root. bind resolves icon, left image
 * container and title in that order and throws a NullPointerException naming the first id it
 * cannot find.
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

/**
 * Every instance comes from bind after all three lookups succeed, so the public fields are never
 * null.
 */
public final class YmGuiItemIconBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final TextBodyView title;

    private YmGuiItemIconBinding(@NonNull View rootView, @NonNull AppCompatImageView icon,
                                 @NonNull FrameLayout leftImageContainer, @NonNull TextBodyView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.leftImageContainer = leftImageContainer;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the parent passed to inflate, or the view passed to bind.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemIconBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // A null parent is rejected here with the message "parent", before inflation starts.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaching to parent makes the layout's views children of parent; a repeated call on the
        // same parent leaves duplicate ids for the lookups below.
        inflater.inflate(R.layout.ym_gui_item_icon, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemIconBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.icon;
            // Checked first: a layout without this id fails immediately, naming R.id.icon, even if
            // the other views exist. A view with this id that is not an AppCompatImageView throws
            // ClassCastException instead.
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.left_image_container;
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only after icon, container and title have all been found.
            return new YmGuiItemIconBinding(rootView, icon, leftImageContainer, title);
        }
        // id holds the identifier of the failed lookup, which is passed to getResourceName to
        // build the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
