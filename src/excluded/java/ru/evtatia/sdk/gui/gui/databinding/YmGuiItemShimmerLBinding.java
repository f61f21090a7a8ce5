/*
 * Binds a shimmer row layout to two ImageView fields for the title and sub title. inflate attaches
 * the layout to the given parent and passes that parent to bind. bind resolves sub_title and then
 * title and throws a NullPointerException that names the first one missing.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;

/**
 * Here title and subTitle are plain ImageViews, not text views, so code that sets text through the
 * other row bindings' title fields cannot use these fields the same way.
 */
public final class YmGuiItemShimmerLBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView subTitle;

    @NonNull
    public final ImageView title;

    private YmGuiItemShimmerLBinding(@NonNull View rootView, @NonNull ImageView subTitle, @NonNull ImageView title) {
        this.rootView = rootView;
        this.subTitle = subTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // After inflate, returns the caller's parent.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemShimmerLBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // A null parent fails here with the message "parent", before any inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the layout's views to parent; a repeated call on the same parent leaves
        // duplicate ids for bind to choose from.
        inflater.inflate(R.layout.ym_gui_item_shimmer_l, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemShimmerLBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.sub_title;
            // sub_title is resolved before title, so a layout missing both reports R.id.sub_title.
            ImageView subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.title;
            ImageView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when both image views were found.
            return new YmGuiItemShimmerLBinding(rootView, subTitle, title);
        }
        // id holds the identifier of the failed lookup and is turned into its resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
