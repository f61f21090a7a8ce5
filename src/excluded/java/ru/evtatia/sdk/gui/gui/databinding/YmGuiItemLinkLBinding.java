/*
 * Binds a larger link row layout to typed fields: a left image container, a body-text link, a
 * caption sub title and a body-text title. inflate attaches the layout to the parent the caller
 * supplies and runs bind on that parent, which becomes the root. bind resolves the ids in the
 * order container, link, sub title, title. It throws a NullPointerException with the resource name
 * of the first id that is missing, so a binding exists only when all four views do.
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
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

/**
 * Only bind calls the private constructor, and only after every lookup has succeeded, so no public
 * field is null.
 */
public final class YmGuiItemLinkLBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final TextBodyView link;

    @NonNull
    public final TextCaption1View subTitle;

    @NonNull
    public final TextBodyView title;

    private YmGuiItemLinkLBinding(@NonNull View rootView, @NonNull FrameLayout leftImageContainer,
                                  @NonNull TextBodyView link, @NonNull TextCaption1View subTitle,
                                  @NonNull TextBodyView title) {
        this.rootView = rootView;
        this.leftImageContainer = leftImageContainer;
        this.link = link;
        this.subTitle = subTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // After inflate this is the caller's parent, so the row has no root view of its own.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemLinkLBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // Rejects a null parent with the message "parent" before inflating; the annotations do not
        // do this at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaching into parent means repeated inflation into the same group leaves several views
        // per id, and bind then resolves each id to whichever copy the search reaches first.
        inflater.inflate(R.layout.ym_gui_item_link_l, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemLinkLBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.left_image_container;
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.link;
            TextBodyView link = ViewBindings.findChildViewById(rootView, id);
            if (link == null) {
                break missingId;
            }

            id = R.id.sub_title;
            // Unlike link and title, this view is a TextCaption1View; a body-text view placed
            // under this id would throw ClassCastException at this assignment.
            TextCaption1View subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded.
            return new YmGuiItemLinkLBinding(rootView, leftImageContainer, link, subTitle, title);
        }
        // For a layout missing only the title, the first three lookups pass, id ends as
        // R.id.title, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
