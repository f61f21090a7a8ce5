package games.my.mrgs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MRGSFileManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesIntoNewDirectoriesAndReadsTheSameBytesBack() {
        String base = MRGSFileManager.getWritableAppPath(context);
        assertTrue(base.endsWith(File.separator));
        String path = base + "a/b/data.bin";
        byte[] data = {1, 2, 3, 0, -1};

        assertTrue(MRGSFileManager.writeFile(data, path));
        assertArrayEquals(data, MRGSFileManager.readFile(path));

        assertTrue(MRGSFileManager.writeFile(new byte[] {9}, path));
        assertArrayEquals(new byte[] {9}, MRGSFileManager.readFile(new File(path)));
    }

    @Test
    public void missingFileReadsAsNull() {
        String path = MRGSFileManager.getWritableAppPath(context) + "missing.bin";

        assertNull(MRGSFileManager.readFile(path));
        assertFalse(MRGSFileManager.existFile(path));
        assertFalse(MRGSFileManager.deleteFile(path));
    }
}
