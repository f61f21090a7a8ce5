/*
 * Parcelable description of what to share: title, subject, text, local file paths and e-mail
 * recipients. newBuilder returns the builder of the implementation in games.my.mrgs.internal. Its
 * setters accept null, while the getters are marked non-null. build produces the options that are
 * handed to the share call.
 */
package games.my.mrgs;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.ShareOptionsImpl;

import java.util.List;

/**
 * What MRGSApplication.share offers to other apps. Files are paths of local files.
 */
public abstract class MRGSShareOptions implements Parcelable {
    @NonNull
    public static Builder newBuilder() {
        // Each call returns a new builder, so settings do not carry over between shares.
        return new ShareOptionsImpl.BuilderImpl();
    }

    @NonNull
    public abstract String getTitle();

    @NonNull
    public abstract String getSubject();

    @NonNull
    public abstract String getText();

    @NonNull
    public abstract List<String> getFiles();

    @NonNull
    public abstract List<String> getEmailRecipients();

    public interface Builder {
        @NonNull
        Builder setTitle(@Nullable String title);

        @NonNull
        Builder setSubject(@Nullable String subject);

        @NonNull
        Builder setText(@Nullable String text);

        @NonNull
        Builder setFiles(@Nullable List<String> files);

        @NonNull
        Builder setEmailRecipients(@Nullable List<String> recipients);

        @NonNull
        MRGSShareOptions build();
    }
}
