/*
 * Binds a secondary detail row layout to three typed views: a caption for the sub value and two
 * body-text views for the title and value. inflate attaches the layout to the parent the caller
 * passes and then calls bind on that parent, so the parent is the root. bind resolves sub_value,
 * title and value in that order and throws a NullPointerException with the resource name of the
 * first one missing.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

/**
 * Instances exist only when bind found all three views, so none of the public fields is null.
 */
public final class YmGuiItemDetailSecondaryViewBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextCaption1View subValue;

    @NonNull
    public final TextBodyView title;

    @NonNull
    public final TextBodyView value;

    private YmGuiItemDetailSecondaryViewBinding(@NonNull View rootView,
                                                @NonNull TextCaption1View subValue, @NonNull TextBodyView title,
                                                @NonNull TextBodyView value) {
        this.rootView = rootView;
        this.subValue = subValue;
        this.title = title;
        this.value = value;
    }

    @Override
    @NonNull
    public View getRoot() {
        // After inflate this is the caller's parent rather than a new view.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDetailSecondaryViewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // This rejects a null parent with the message "parent" before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The views are attached straight into parent; a second call on the same parent adds
        // duplicate ids, and the lookups then resolve to whichever copy the search meets first.
        inflater.inflate(R.layout.ym_gui_item_detail_secondary_view, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDetailSecondaryViewBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.sub_value;
            // A view with this id that is not a TextCaption1View makes this assignment throw
            // ClassCastException.
            TextCaption1View subValue = ViewBindings.findChildViewById(rootView, id);
            if (subValue == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.value;
            TextBodyView value = ViewBindings.findChildViewById(rootView, id);
            if (value == null) {
                break missingId;
            }

            // Reached only when all three lookups returned a view.
            return new YmGuiItemDetailSecondaryViewBinding(rootView, subValue, title, value);
        }
        // If sub_value was found but title was not, id is R.id.title here, and the thrown message
        // ends with that resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
