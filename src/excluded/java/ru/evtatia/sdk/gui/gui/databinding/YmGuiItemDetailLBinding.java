/*
 * Binds a detail row layout to typed fields: a left image container, two body-text views (title,
 * value) and two caption views (subTitle, subValue). inflate adds the layout's views to a parent
 * that the caller supplies and passes that parent to bind, so the parent itself becomes the
 * binding's root. bind looks up the five views by id in a fixed order. It either returns an
 * instance with every field set or throws a NullPointerException that names the first id it could
 * not find.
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
 * Only bind creates instances, through the private constructor, and only after all five lookups
 * succeed, so every public field of an existing binding is non-null.
 */
public final class YmGuiItemDetailLBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final TextCaption1View subTitle;

    @NonNull
    public final TextCaption1View subValue;

    @NonNull
    public final TextBodyView title;

    @NonNull
    public final TextBodyView value;

    private YmGuiItemDetailLBinding(@NonNull View rootView, @NonNull FrameLayout leftImageContainer,
                                    @NonNull TextCaption1View subTitle, @NonNull TextCaption1View subValue,
                                    @NonNull TextBodyView title, @NonNull TextBodyView value) {
        this.rootView = rootView;
        this.leftImageContainer = leftImageContainer;
        this.subTitle = subTitle;
        this.subValue = subValue;
        this.title = title;
        this.value = value;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the view that was given to bind; after inflate this is the caller's parent, not
        // a separate row view.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDetailLBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // The annotation does not stop a null argument at run time; this check fails with the
        // message "parent" before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent. Inflating twice into the same
        // parent adds a second set of children, and bind then gets whichever match the id search
        // reaches first.
        inflater.inflate(R.layout.ym_gui_item_detail_l, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDetailLBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.left_image_container;
            // The result type is inferred from the variable, so a view that has this id but is of
            // another class fails with ClassCastException, not with the missing-view exception
            // below.
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.sub_title;
            TextCaption1View subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.sub_value;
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

            // Reached only when all five lookups returned a view.
            return new YmGuiItemDetailLBinding(rootView, leftImageContainer, subTitle, subValue, title, value);
        }
        // id still holds the identifier whose lookup returned null. If the container and sub title
        // were found but no sub value, id is R.id.sub_value and the message carries that resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
