/*
 * Binds a row layout with two image containers to typed fields: left and right FrameLayouts, a
 * caption view and a body-text title. inflate attaches the layout to the parent the caller gives
 * and binds that parent, so getRoot returns the caller's group. bind checks ids in the order left
 * container, right container, sub title, title. It returns an instance only if all four are
 * present; otherwise it throws a NullPointerException that names the first absent id.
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
 * The private constructor is reached only from bind after every lookup has succeeded, so each
 * public field is non-null for the life of the binding.
 */
public final class YmGuiItemDoubleImageBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout leftImageContainer;

    @NonNull
    public final FrameLayout rightImageContainer;

    @NonNull
    public final TextCaption1View subTitle;

    @NonNull
    public final TextBodyView title;

    private YmGuiItemDoubleImageBinding(@NonNull View rootView, @NonNull FrameLayout leftImageContainer,
                                        @NonNull FrameLayout rightImageContainer,
                                        @NonNull TextCaption1View subTitle, @NonNull TextBodyView title) {
        this.rootView = rootView;
        this.leftImageContainer = leftImageContainer;
        this.rightImageContainer = rightImageContainer;
        this.subTitle = subTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public View getRoot() {
        // After inflate the root is the caller's parent, so adding or removing this root affects
        // every view of the row.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDoubleImageBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // Explicit check: a null parent fails here with the message "parent", because the @NonNull
        // annotation does not enforce anything at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the inflated views to parent; inflating twice into one parent duplicates both
        // container ids, and bind then takes whichever copies the search finds first.
        inflater.inflate(R.layout.ym_gui_item_double_image, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDoubleImageBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            id = R.id.left_image_container;
            // The type is taken from the variable, so a non-FrameLayout view with this id throws
            // ClassCastException instead of the missing-view exception.
            FrameLayout leftImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (leftImageContainer == null) {
                break missingId;
            }

            id = R.id.right_image_container;
            // Both containers are required separately; finding the left one does not excuse a
            // missing right one.
            FrameLayout rightImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (rightImageContainer == null) {
                break missingId;
            }

            id = R.id.sub_title;
            TextCaption1View subTitle = ViewBindings.findChildViewById(rootView, id);
            if (subTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextBodyView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all four views were found.
            return new YmGuiItemDoubleImageBinding(rootView, leftImageContainer, rightImageContainer, subTitle,
                    title);
        }
        // For a layout that has both containers but no sub_title, id is R.id.sub_title here and
        // the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
