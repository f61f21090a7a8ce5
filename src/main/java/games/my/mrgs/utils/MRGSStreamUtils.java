/*
 * Stream helpers. copy moves bytes through one 8 KB buffer and returns the count; closeSilently
 * closes a stream and drops any IOException. MRGSFileManager pairs them in finally blocks.
 */
package games.my.mrgs.utils;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MRGSStreamUtils {
    private static final int BUFFER_SIZE = 8192;

    private MRGSStreamUtils() {
    }

    /**
     * Copies until the end of the input; closes neither stream.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        // Only -1 ends the loop; a read of zero bytes just repeats.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // The total is a long, so inputs over 2 GB still count correctly.
            total += read;
        }
        return total;
    }

    public static void closeSilently(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
