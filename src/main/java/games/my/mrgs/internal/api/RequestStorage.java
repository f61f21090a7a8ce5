/*
 * Saves a list of HttpRequest objects to a single file in the app's writable directory and loads
 * it back. write turns each request into JSON through ApiUtils, collects them in an array and
 * passes the text through MRGS.encode with a key derived from ENCRIPT_BUFFER. read reverses these
 * steps with MRGS.decode and the same key. Both methods synchronize on the instance, so a read
 * never overlaps a write made through the same object.
 */
package games.my.mrgs.internal.api;

import android.util.Log;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestStorage {
    private static final String FILE_NAME = "request_buf.buf";

    /**
     * A missing file, a null decode result or unreadable JSON all yield an empty list; a single
     * bad entry is logged and skipped while the others are kept.
     */
    public synchronized List<HttpRequest> read() {
        List<HttpRequest> result = new ArrayList<>();
        byte[] data = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + FILE_NAME);
        if (data != null) {
            data = MRGS.decode(data, encryptString(ENCRIPT_BUFFER).getBytes());
            if (data != null) {
                try {
                    String json = new String(data, Charset.forName("utf-8"));
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HttpRequest request;
                        try {
                            request = ApiUtils.fromJson(jsonArray.getJSONObject(i));
                            result.add(request);
                        } catch (Exception e) {
                            Log.e("MRGService", e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
            }
        }
        return result;
    }

    public synchronized void write(List<HttpRequest> provider) throws IOException {
        JSONArray jsonArray = new JSONArray();
        for (HttpRequest request : provider) {
            try {
                JSONObject json = ApiUtils.toJson(request);
                jsonArray.put(json);
            } catch (JSONException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }

        String result = jsonArray.toString();
        // Each call replaces the whole file with the current list, and requests that fail to
        // convert are dropped rather than stopping the write.
        byte[] data = MRGS.encode(result.getBytes(), encryptString(ENCRIPT_BUFFER).getBytes());
        MRGSFileManager.writeFile(data, MRGSFileManager.getWritableAppPath() + FILE_NAME);
    }

    // Each value is XOR-ed with (index + 39) to get the key character
    private String encryptString(int[] data) {
        String string = "";
        // The key has one character per array element, and read and write both derive it from the
        // same array so that they use the same key.
        for (int i = 0; i < data.length; i++) {
            string += (char) (data[i] ^ (i + 39));
        }

        return string;
    }

    public static final int[] ENCRIPT_BUFFER = new int[] {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };
}
