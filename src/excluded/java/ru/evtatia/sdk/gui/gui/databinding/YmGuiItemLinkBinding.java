/*
 * Binds a link row layout to three typed views: a left image container and two body-text views,
 * one for the link and one for the title. inflate attaches the layout to the parent passed in and
 * calls bind on that parent, making it the root. bind resolves left_image_container, link and
 * title in that order and throws a NullPointerException that names the first id not found.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;

/**
 * Instances are built only by bind once all three views are found, so the public fields are
 * non-null.
 */
public final class YmGuiItemLinkBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final TextBodyView link;

    @NonNull
    public final TextBodyView title;

    private YmGuiItemLinkBinding(@NonNull View rootView, @NonNull FrameLayout leftImageContainer,
                                 @NonNull TextBodyView link, @NonNull TextBodyView title) {
        this.rootView = rootView;
        this.leftImageContainer = leftImageContainer;
        this.link = link;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the parent after inflate, or whatever view was handed to bind.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemLinkBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // Fails with the message "parent" on a null argument before any views are created.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches to parent, so calling this twice on one parent doubles every id, and the
        // lookups then return whichever copy the search meets first.
        inflater.inflate(R.layout.ym_gui_item_link, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemLinkBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.left_image_container;
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.link;
            // link and title are both TextBodyView, so only their ids tell them apart. A view of
            // another class under this id throws ClassCastException here.
            TextBodyView link = ViewBindings.findChildViewById(rootView, id);
            if (link == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when container, link and title were all found.
            return new YmGuiItemLinkBinding(rootView, leftImageContainer, link, title);
        }
        // If the container was found but link was not, id is R.id.link and the message reports
        // that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
