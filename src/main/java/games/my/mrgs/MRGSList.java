package games.my.mrgs;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * Custom list of objects, an extended ArrayList class from java.util.
 * <p>
 * The list can be saved to an encrypted file and opened from it.
 */
public class MRGSList extends ArrayList<Object> {

    /**
     * A fixed serialVersionUID lets lists saved earlier still deserialize after compatible changes
     * to this class.
     */
    private static final long serialVersionUID = 1L;

    /** Constructs an empty list with an initial capacity of ten. */
    public MRGSList() {
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param size the initial capacity of the list
     * @throws IllegalArgumentException if the specified initial capacity
     *     is negative
     */
    public MRGSList(int size) {
        super(size);
    }

    /**
     * Open an archive and retrieve an arrayList
     *
     * @param filename with the stored ArrayList data as is
     *
     * @return MRGSList with the unarchived file information
     */
    @Nullable
    public static MRGSList open(@NonNull String filename) {
        // Stays null when the file cannot be read, when decoding returns null, or when
        // deserialization fails for any reason.
        MRGSList mrgsList = null;
        byte[] fileData = MRGSFileManager.readFile(filename);
        if (fileData != null) {
            // Must use the same key expression as save(), otherwise stored files cannot be read
            // back.
            byte[] dataAfterDecrypt = MRGS.decode(fileData, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
            if (dataAfterDecrypt != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dataAfterDecrypt);
                // The result is only kept when readObject and the cast both completed. Any caught
                // failure, including a file holding a different type (ClassCastException), yields
                // null.
                boolean fail = true;
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    mrgsList = (MRGSList)objectInputStream.readObject();
                    fail = false;
                } catch (StreamCorruptedException e) {
                    Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                } catch (OptionalDataException e) {
                    Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                } catch (ClassNotFoundException e) {
                    Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                } catch (Exception e) {
                    Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                } catch (Throwable e){
                    Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                }

                if (fail) {
                    mrgsList = null;
                }
            }
        }
        return mrgsList;
    }

    /**
     * Method to archive data from the ArrayList into a file
     *
     * @param filename with the archived data
     */
    public void save(@NonNull String filename) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        } catch (IOException e) {
            Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
            return;
        }
        if (objectOutputStream != null) {
            try {
                // Serializes the list together with its elements. Every element must be
                // Serializable, otherwise the resulting IOException is logged and nothing is written.
                objectOutputStream.writeObject(this);
            } catch (IOException e) {
                Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                return;
            }
        }
        // Runs only when stream creation and writeObject succeeded, so only a complete buffer is
        // encoded and handed to writeFile.
        byte[] fileData = MRGS.encode(byteArrayOutputStream.toByteArray(), MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
        MRGSFileManager.writeFile(fileData, filename);
    }
}
