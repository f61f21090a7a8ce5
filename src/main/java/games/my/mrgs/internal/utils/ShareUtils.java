/*
 * Builds an Android share Intent from MRGSShareOptions: text fields become extras, and each file
 * path is turned into a content URI through MRGSFileProvider before the action, MIME type and read
 * grant are chosen by how many files there are. The provider authority is found by scanning this
 * package's declared providers and cached in a static field. CreateShareIntent reads that field
 * directly, so getFileProviderAuthority must have succeeded before any files are shared.
 */
package games.my.mrgs.internal.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.internal.MRGSFileProvider;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareUtils {

    private ShareUtils() {

    }

    public static Intent CreateShareIntent(@NonNull Context context, @NonNull final MRGSShareOptions shareOptions) {
        Intent shareIntent = new Intent();

        // Only non-empty strings become extras, so null or empty values are left out.
        if (MRGSStringUtils.isNotEmpty(shareOptions.getTitle())) {
            shareIntent.putExtra(Intent.EXTRA_TITLE, shareOptions.getTitle());
        }
        if (MRGSStringUtils.isNotEmpty(shareOptions.getSubject())) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareOptions.getSubject());
        }
        if (MRGSStringUtils.isNotEmpty(shareOptions.getText())) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareOptions.getText());
        }
        // Recipients are copied into a String array because EXTRA_EMAIL takes an array.
        if (shareOptions.getEmailRecipients().size() > 0) {
            String[] extraEmail = new String[shareOptions.getEmailRecipients().size()];
            shareOptions.getEmailRecipients().toArray(extraEmail);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, extraEmail);
        }

        List<String> files = shareOptions.getFiles();
        if (!files.isEmpty()) {
            // attach file or files
            ArrayList<Uri> fileUris = new ArrayList<>();

            for (String file : files) {
                // Uses the cached fileProviderAuthority field as it stands, without calling
                // getFileProviderAuthority.
                final Uri contentUri = MRGSFileProvider.getUriForFile(context, fileProviderAuthority, new File(file));
                fileUris.add(contentUri);
            }

            if (fileUris.size() == 1) {
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                // ClipData is set alongside EXTRA_STREAM because Android applies
                // FLAG_GRANT_READ_URI_PERMISSION to the URIs in the intent's ClipData.
                shareIntent.setClipData(ClipData.newRawUri(null, fileUris.get(0)));
            } else {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

                // The first URI seeds the ClipData and the rest are appended, so every shared file
                // receives the read grant.
                ClipData emailClipData = ClipData.newRawUri(null, fileUris.get(0));
                for (Uri uri : fileUris.subList(1, fileUris.size())) {
                    emailClipData.addItem(new ClipData.Item(uri));
                }
                shareIntent.setClipData(emailClipData);
            }

            // One type is chosen for all files. Example: a.txt and b.png give text/plain, taken
            // from the first file that resolves.
            String calculatedType = calculateMimeType(fileUris);
            shareIntent.setType(calculatedType);
            // grant read access to the shared files
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // text only
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
        }

        return shareIntent;
    }

    private static String calculateMimeType(@NonNull List<Uri> files) {
        String result = null;

        for (Uri file : files) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            if (MRGSStringUtils.isEmpty(extension)) {
                continue;
            }

            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (MRGSStringUtils.isNotEmpty(result)) {
                break;
            }
        }

        if (MRGSStringUtils.isEmpty(result)) {
            result = "*/*";
        }
        return result;
    }

    @Nullable
    public static String getFileProviderAuthority(Context context) {
        // Only a found authority is cached; when no provider matches, the field stays null and the
        // next call scans again.
        if (fileProviderAuthority == null) {
            try {
                String pckg = context.getPackageName();
                PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo(pckg, PackageManager.GET_PROVIDERS);

                if (packageInfo.providers == null) {
                    MRGSLog.d("MRGSApplication#getFileProviderAuthority failed, cause: there are no providers.");
                    return null;
                }

                for (ProviderInfo provider : packageInfo.providers) {
                    // A provider matches only if it is MRGSFileProvider declared by this package
                    // with a non-empty authority; the first match wins.
                    if (provider.name != null
                            && provider.packageName != null && provider.name.equals(MRGSFileProvider.class.getName())
                            && provider.packageName.equals(context.getPackageName())
                            && MRGSStringUtils.isNotEmpty(provider.authority)) {

                        fileProviderAuthority = provider.authority;
                        MRGSLog.d("MRGSApplication#getFileProviderAuthority FileProvider was found: " + fileProviderAuthority);
                        break;
                    }
                }
            } catch (Exception e) {
                MRGSLog.d("MRGSApplication#getFileProviderAuthority failed, cause: " + e);
                return null;
            }
        }
        return fileProviderAuthority;
    }

    public static boolean isShareConfigEmpty(@NonNull final MRGSShareOptions shareConfig) {
        // The title is not checked, so options holding only a title still count as empty.
        return MRGSStringUtils.isEmpty(shareConfig.getSubject())
                && MRGSStringUtils.isEmpty(shareConfig.getText())
                && shareConfig.getFiles().isEmpty()
                && shareConfig.getEmailRecipients().isEmpty();
    }

    private static String fileProviderAuthority = null;
}
