/*
 * Keeps the messages, notification ids and developer payloads of grouped notifications for each
 * group id, and saves them so groups outlast the process. A lazily created singleton loads three
 * files from the app's writable path on first access. Each add, remove and clearAll rewrites all
 * three. The three maps stay parallel: add puts each entry at index 0 of all three lists for its
 * group, so index i is the same notification in each. Each file holds a Java-serialized map,
 * encoded with MRGS.encode before it is written and decoded with MRGS.decode on load.
 */
package games.my.mrgs.notifications.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class MRGSPushNotificationGrouping
{
    /**
     * Created once per process; the context from the first call sets the save path, and later
     * contexts are ignored.
     */
    private static MRGSPushNotificationGrouping mInstance = null;

    private final Map<Integer, List<String>> mGroupMessages;
    private final Map<Integer, List<Integer>> mGroupIds;
    private final Map<Integer, List<MRGSMap>> mGroupPayloads;
    /**
     * File names are appended to this prefix directly, with no separator added here.
     */
    private String mSavePath = null;

    static synchronized MRGSPushNotificationGrouping instance(Context context)
    {
        if(mInstance == null) {
            MRGSLog.d("MRGSPushNotificationGrouping instance has been created");
            mInstance = new MRGSPushNotificationGrouping();
            mInstance.mSavePath = MRGSFileManager.getWritableAppPath(context);
            mInstance.load();
        }

        return mInstance;
    }

    private MRGSPushNotificationGrouping()
    {
        mGroupMessages = new Hashtable<Integer, List<String>>();
        mGroupIds = new Hashtable<Integer, List<Integer>>();
        mGroupPayloads = new Hashtable<Integer, List<MRGSMap>>();
    }

    void add(final int groupId, final int notificationId, MRGSMap developerPayload, final String message)
    {
        // Group id 0 is never stored; remove ignores it the same way.
        if(groupId == 0)
            return;

        MRGSLog.d(String.format("MRGSPushNotificationGrouping add message: { group: %d, id: %d, msg: %s }", groupId, notificationId, message));
        if(!mGroupMessages.containsKey(groupId))
            mGroupMessages.put(groupId, new ArrayList<String>());

        // Newest first: after adding ids 5 and then 7 to one group, its id list is [7, 5].
        mGroupMessages.get(groupId).add(0, message);

        if(!mGroupIds.containsKey(groupId))
            mGroupIds.put(groupId, new ArrayList<Integer>());

        mGroupIds.get(groupId).add(0, notificationId);

        if(!mGroupPayloads.containsKey(groupId))
            mGroupPayloads.put(groupId, new ArrayList<MRGSMap>());

        mGroupPayloads.get(groupId).add(0, developerPayload);

        // The whole state is written to disk after each add.
        store();
    }

    boolean isGroupVisible(int groupId)
    {
        // True from the first add to a group until remove or clearAll drops it.
        return mGroupIds.containsKey(groupId);
    }

    int getNotificationId(int groupId)
    {
        if(!mGroupIds.containsKey(groupId))
            return 0;

        List<Integer> ids = mGroupIds.get(groupId);
        if(ids.size() == 0)
            return 0;

        // The last element is the oldest entry because add inserts at the front: with ids [7, 5]
        // this returns 5. Unknown or empty groups give 0.
        return ids.get(ids.size() - 1);
    }

    List<String> getGroupMessages(int groupId)
    {
        // Returns the stored list itself when the group exists, so changes made through it are not
        // saved until the next store; unknown groups get a new empty list.
        return mGroupMessages.containsKey(groupId) ?
            mGroupMessages.get(groupId) : new ArrayList<String>();
    }

    List<Integer> getGroupIds(int groupId)
    {
        return mGroupIds.containsKey(groupId) ?
            mGroupIds.get(groupId):
            new ArrayList<Integer>();
    }

    List<MRGSMap> getGroupPayloads(int groupId)
    {
        return mGroupPayloads.containsKey(groupId) ?
                mGroupPayloads.get(groupId):
                new ArrayList<MRGSMap>();
    }

    void remove(int groupId)
    {
        if(groupId == 0)
            return;

        MRGSLog.d("MRGSPushNotificationGrouping remove group " + groupId);

        mGroupMessages.remove(groupId);
        mGroupIds.remove(groupId);
        mGroupPayloads.remove(groupId);

        store();
    }

    void clearAll(@NonNull final Context context) {
        MRGSLog.d("MRGSPushNotificationGrouping clear all");

        mGroupMessages.clear();
        mGroupIds.clear();
        mGroupPayloads.clear();

        // Files are rewritten before cancelling, so the stored groups are emptied even if
        // cancelAll fails.
        store();

        try {
            // Any failure here, including a null service, is caught and logged below.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (final Throwable t) {
            MRGSLog.error(t);
        }
    }

    private void store()
    {
        saveMap(mGroupMessages, mSavePath + "push_groups_msgs.dat");
        saveMap(mGroupIds, mSavePath + "push_groups_ids.dat");
        saveMap(mGroupPayloads, mSavePath + "push_group_payloads.dat");
    }

    private void load()
    {
        Map map = loadMap(mSavePath + "push_groups_msgs.dat");
        mGroupMessages.clear();
        if(map != null)
            mGroupMessages.putAll(map);

        map = loadMap(mSavePath + "push_groups_ids.dat");
        mGroupIds.clear();
        if(map != null)
            mGroupIds.putAll(map);

        map = loadMap(mSavePath + "push_group_payloads.dat");
        mGroupPayloads.clear();
        if(map != null)
            mGroupPayloads.putAll(map);
    }

    private static void saveMap(Map map, String fileName)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        IOException err = null;
        try {
            // Any list element that is not Serializable makes writeObject throw
            // NotSerializableException, an IOException that is caught below.
            out = new ObjectOutputStream(byteOut);
        } catch (IOException e) {
            err = e;
            Log.e("MRGService", err.getMessage(), err);
        }

        if(out != null) {
            try {
                out.writeObject(map);
                out.close();
            } catch (IOException e) {
                err = e;
                Log.e("MRGService", err.getMessage(), err);
            }
        }

        // A failed serialization writes nothing, so the saved file keeps its earlier contents.
        if(err != null) {
            return;
        }

        // Encoded with a key built from MRGSDefine; loadMap decodes with the same key.
        byte[] encryptData = MRGS.encode(byteOut.toByteArray(), MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
        MRGSFileManager.writeFile(encryptData, fileName);
    }

    private static Map loadMap(String fileName)
    {
        Map map = null;
        // If readFile gives null, null is returned and load leaves that map empty.
        byte[] data = MRGSFileManager.readFile(fileName);
        boolean isFail = true;
        if(data != null) {
            byte[] decryptData = MRGS.decode(data, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
            if(decryptData != null) {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(decryptData);
                ObjectInputStream in;
                try {
                    in = new ObjectInputStream(byteIn);
                    // Key and value types are not checked here.
                    map = (Map) in.readObject();
                    in.close();
                    isFail = false;
                } catch (Throwable th) {
                    Log.e("MRGService", th.getMessage(), th);
                }
            }
            // Also covers a null result from decode.
            if(isFail)
                map = null;
        }
        return map;
    }
}
