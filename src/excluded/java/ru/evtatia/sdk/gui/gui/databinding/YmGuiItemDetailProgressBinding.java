/*
 * Binds a detail row layout with a progress bar to typed fields: a ConstraintLayout Barrier, a
 * HorizontalProgressBar, a caption view and two body-text views. inflate puts the layout's views
 * into the given parent and then runs bind on that parent, which becomes the root returned by
 * getRoot. bind resolves the ids in the order barrier, progress, sub title, title, value. It stops
 * at the first one that is absent and throws a NullPointerException carrying that id's resource
 * name, so callers receive either a complete binding or an exception.
 */
package ru.evtatia.sdk.gui.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.evtatia.sdk.gui.gui.R;
import ru.evtatia.sdk.gui.widget.progress.HorizontalProgressBar;
import ru.evtatia.sdk.gui.widget.text.TextBodyView;
import ru.evtatia.sdk.gui.widget.text.TextCaption1View;

/**
 * Because the constructor is private and is called only after every lookup succeeds, a binding
 * never holds a null view.
 */
public final class YmGuiItemDetailProgressBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final HorizontalProgressBar progress;

    @NonNull
    public final TextCaption1View subTitle;

    @NonNull
    public final TextBodyView title;

    @NonNull
    public final TextBodyView value;

    private YmGuiItemDetailProgressBinding(@NonNull View rootView, @NonNull Barrier barrier,
                                           @NonNull HorizontalProgressBar progress,
                                           @NonNull TextCaption1View subTitle, @NonNull TextBodyView title,
                                           @NonNull TextBodyView value) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.progress = progress;
        this.subTitle = subTitle;
        this.title = title;
        this.value = value;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The root is the view bind received, which for inflate is the caller's own parent group.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDetailProgressBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // This fails with a named exception before any layout work happens; the @NonNull
        // annotations are not checked at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Inflates with attachment to parent, so the new views become children of parent.
        // Repeating this on one parent leaves duplicate ids for bind to pick from.
        inflater.inflate(R.layout.ym_gui_item_detail_progress, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static YmGuiItemDetailProgressBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        missingId: {
            // The barrier is required like any other view, so a layout without it cannot be bound,
            // even though a Barrier is a layout helper rather than visible content.
            id = R.id.barrier;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.progress;
            // A view found under this id that is not a HorizontalProgressBar causes a
            // ClassCastException at this assignment, not the missing-view exception.
            HorizontalProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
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

            id = R.id.value;
            TextBodyView value = ViewBindings.findChildViewById(rootView, id);
            if (value == null) {
                break missingId;
            }

            // Reached only after all five lookups succeed.
            return new YmGuiItemDetailProgressBinding(rootView, barrier, progress, subTitle, title, value);
        }
        // id names the lookup that failed. If the barrier and progress bar were found but no sub
        // title, id is R.id.sub_title and its resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
