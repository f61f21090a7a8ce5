package games.my.mrgs.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The library's files, kept in the app's private files directory. Every path this class gives
 * ends with a separator, so callers append a file name.
 */
public final class MRGSFileManager {
    private static final String PASTBOARD_DIRECTORY = "mrgservice" + File.separator + "pastboard";
    private static final String AUTH_DIRECTORY = "mrgservice" + File.separator + "auth";

    private MRGSFileManager() {
    }

    /**
     * Uses the library's application context (MRGService.getAppContext()).
     */
    @NonNull
    public static String getWritableAppPath() {
        return getWritableAppPath(MRGService.getAppContext());
    }

    @NonNull
    public static String getWritableAppPath(@NonNull Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /** Where the user records are kept; created when missing. */
    @NonNull
    public static String getPastboardPath() {
        return directory(getWritableAppPath() + PASTBOARD_DIRECTORY);
    }

    /** Where sign-in data of other services is kept; created when missing. */
    @NonNull
    public static String getAuthPath() {
        return directory(getWritableAppPath() + AUTH_DIRECTORY);
    }

    /**
     * The whole file, or null when it is missing or cannot be read.
     */
    @Nullable
    public static byte[] readFile(@NonNull String path) {
        return readFile(new File(path));
    }

    @Nullable
    public static byte[] readFile(@NonNull File file) {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            final ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            MRGSStreamUtils.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager: couldn't read " + file, e);
            return null;
        } finally {
            MRGSStreamUtils.closeSilently(in);
        }
    }

    /**
     * Replaces the file's content, creating missing parent directories. False when it cannot be
     * written.
     */
    public static boolean writeFile(@NonNull byte[] data, @NonNull String path) {
        final File file = new File(path);
        final File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            MRGSLog.error("MRGSFileManager: couldn't create " + parent);
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager: couldn't write " + path, e);
            return false;
        } finally {
            MRGSStreamUtils.closeSilently(out);
        }
    }

    public static boolean deleteFile(@NonNull String path) {
        return deleteFileSilently(new File(path));
    }

    public static boolean existFile(@NonNull String path) {
        return new File(path).exists();
    }

    /**
     * False for null, a missing file or a failed delete; never throws.
     */
    public static boolean deleteFileSilently(@Nullable File file) {
        try {
            return file != null && file.delete();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Moves the file into the directory (created when missing) under the same name. Null when it
     * cannot be moved.
     */
    @Nullable
    public static File moveFile(@NonNull File file, @NonNull File directory) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        final File target = new File(directory, file.getName());
        return file.renameTo(target) ? target : null;
    }

    @NonNull
    public static String fileToString(@NonNull File file) throws IOException {
        final InputStream in = new FileInputStream(file);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            MRGSStreamUtils.copy(in, out);
            return out.toString("UTF-8");
        } finally {
            MRGSStreamUtils.closeSilently(in);
        }
    }

    private static String directory(String path) {
        final File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            MRGSLog.error("MRGSFileManager: couldn't create " + path);
        }
        return path + File.separator;
    }
}
