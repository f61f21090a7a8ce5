package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MRGSListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static MRGSList sample() {
        MRGSList list = new MRGSList();
        list.add("request-body");
        list.add(42);
        MRGSMap map = new MRGSMap();
        map.put("action", "userLogin");
        list.add(map);
        return list;
    }

    @Test
    public void savedListOpensEqualAndIsNotStoredInPlain() throws Exception {
        String path = new File(folder.getRoot(), "sendBuf.buf").getPath();
        sample().save(path);

        byte[] stored = MRGSFileManager.readFile(path);
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("request-body"));
        assertEquals(sample(), MRGSList.open(path));
    }

    @Test
    public void listEncryptedWithAnotherKeyDoesNotOpen() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(sample());
        }
        byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();
        String path = new File(folder.getRoot(), "other.buf").getPath();
        MRGSFileManager.writeFile(MRGS.encode(bytes.toByteArray(), key), path);

        assertNull(MRGSList.open(path));
    }
}
