package games.my.mrgs;

import static org.junit.Assert.assertEquals;

import games.my.mrgs.internal.MRGSDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSArchiveTest {

    /** The users file: an archived map, encrypted with the users key (MRGSUsersImpl). */
    @Test
    public void archivedUsersMapSurvivesEncryptionWithUsersKey() {
        MRGSMap user = new MRGSMap();
        user.put("userId", "player-1");
        user.put("registerTime", 1700000000);
        user.put("loginTime", 1700000500);
        MRGSMap users = new MRGSMap();
        users.put("player-1", user);
        byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();

        byte[] stored = MRGS.encode(MRGSArchive.archivedDataWithRootObject(users), key);
        Object restored = MRGSArchive.unarchiveObjectWithData(MRGS.decode(stored, key));

        assertEquals(users, restored);
    }
}
