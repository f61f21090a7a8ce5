/*
 * Binds a tag row layout to three typed views: a left image container, a TagButtonView and a
 * body-text title. inflate attaches the layout to the parent the caller passes and calls bind on
 * that parent, so the parent is the root. bind resolves left_image_container, tag and title in
 * that order and throws a NullPointerException with the first missing id's resource name.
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
import ru.evtatia.sdk.gui.widget.button.TagButtonView;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;

/**
 * The constructor runs only after bind has found all three views, so every public field of an
 * instance is non-null.
 */
public final class YmGuiItemTagBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final TagButtonView tag;

    @NonNull
    public final TextBodyView title;

    private YmGuiItemTagBinding(@NonNull View rootView, @NonNull FrameLayout leftImageContainer,
                                @NonNull TagButtonView tag, @NonNull TextBodyView title) {
        this.rootView = rootView;
        this.leftImageContainer = leftImageContainer;
        this.tag = tag;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the view bind received, which is the caller's parent when inflate was used.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemTagBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // Explicitly rejects a null parent with the message "parent" before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the views into parent; inflating twice there duplicates the ids, and each
        // lookup then returns whichever copy the search finds first.
        inflater.inflate(R.layout.ym_gui_item_tag, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemTagBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.left_image_container;
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.tag;
            // A view under this id must be a TagButtonView; any other class makes this assignment
            // throw ClassCastException rather than the missing-view exception.
            TagButtonView tag = ViewBindings.findChildViewById(rootView, id);
            if (tag == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when container, tag and title were all found.
            return new YmGuiItemTagBinding(rootView, leftImageContainer, tag, title);
        }
        // If the container and tag exist but no title does, id is R.id.title and the message ends
        // with that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
