/*
 * Static helpers shared across the SDK: random numbers and clock readings, MD5 and SHA-256
 * hashing, symmetric encryption with zero padding, conversion between nested MRGSMap values and
 * URL query strings, typed storage in one shared-preferences file, and a few device queries. The
 * crypto path pairs up: encryptForMRGS pads, encrypts and Base64-encodes, and decryptFromMRGS
 * decodes, decrypts and strips the trailing zero padding again. The setUserDefaults and
 * getUserDefaults overloads go through the preference file named by UserDefKey, while getTCFString
 * reads the default preferences instead.
 */
package games.my.mrgs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSSharedPreferences;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSURLEncoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/// Static utils methods
@MRGSInternalUse
@MRGSPublic
public class MRGS {

    /**
     * Name of the preference file opened by every setUserDefaults and getUserDefaults overload, so
     * values written by one overload are visible to the matching getter.
     */
    private static final String UserDefKey = "UserDefaultsKey";

    /**
     * Public names for a GDPR preference file and the keys kept in it; KEY_IAB_TCF_TC_STRING is
     * the standard IAB TCF key that getTCFString reads from the default preferences.
     */
    public static final String PREFS_NAME_GDPR = "mrgsgdpr";
    public static final String KEY_LATEST_COMPLIANCE = "latest_compliance";
    public static final String KEY_IAB_TCF_TC_STRING = "IABTCF_TCString";
    public static final String KEY_GOOGLE_BILLING_COUNTY_CODE = "billing.google.country_code";
    public static final String KEY_DIDOMI_ENABLED_VENDORS = "didomi.enabled_vendors";

    private static final String ISRG_CN = "ISRG Root X1";
    private static final String ISRG_O = "Internet Security Research Group";

    /**
     * Random number in range [min, max)
     * @param min min generated value
     * @param max max -1  generated value
     * @return in range [min, max)
     */
    @MRGSPublic
    public static int random(int min, int max){
        // An empty or inverted range returns min instead of calling nextInt, which would throw on
        // a bound of zero or less.
        if(max <= min) return min;

        Random rand = new Random();

        // nextInt(max - min) yields 0 to max - min - 1, so random(3, 7) gives 3, 4, 5 or 6.
        return rand.nextInt(max - min) + min;
    }

    @MRGSPublic
    public static int timeUnix(){
        // Wall-clock seconds since the Unix epoch, truncated to whole seconds.
        return (int)(System.currentTimeMillis() / 1000L);
    }

    @MRGSPublic
    public static long elapsedRealtime() {
        // Seconds since boot, including deep sleep; unlike timeUnix it does not jump when the user
        // changes the clock.
        return SystemClock.elapsedRealtime() / 1000L;
    }

    @MRGSPublic
    public static int day() {
        int result = 1;
        try {
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_MONTH is 1-based in the default time zone, so the result lies in 1 to 31.
            result = calendar.get(Calendar.DAY_OF_MONTH);
        }
        catch (Throwable t) {
            // falls back to the first day of month
        }

        return result;
    }

    /***
     * Return current date with format
     * @param format format to return
     * @return String of current date with Selected format
     */
    @MRGSPublic
    public static String dateWithFormat(String format) {
        // Uses the default locale and time zone; a malformed pattern makes SimpleDateFormat throw
        // IllegalArgumentException to the caller.
        SimpleDateFormat currentDate = new SimpleDateFormat(format);
        return currentDate.format(new Date());
    }

    @MRGSPublic
    public static String generateUniqueId()
    {
        UUID idOne = UUID.randomUUID();
        // Hashing the UUID text gives 32 lowercase hex characters through md5.
        return md5("" + idOne);
    }

    @NonNull
    public static String generateUniqueIdNew() {
        // Also 32 lowercase hex characters, but the UUID digits themselves rather than a hash of
        // them.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @MRGSPublic
    public static byte[] longToBytesArray(long v) {
        byte[] writeBuffer = new byte[8];
        int i = 7;
        // Big-endian: the lowest byte goes to index 7, so v = 0x0102 ends with bytes 01 02 and
        // indices 0 to 5 hold zero.
        for (int shift = 0; shift < 64; shift += 8) {
            writeBuffer[i] = (byte)(v >> shift);
            i--;
        }

        return writeBuffer;
    }

    public static String md5(String s)
    {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so non-ASCII input hashes as its bytes
            // in that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder sb = new StringBuilder();
            for(byte b : messageDigest) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            // Any failure returns the empty string, which callers cannot tell apart from a valid
            // result.
            return sb.toString().toLowerCase();
        } catch (Exception e) {}

        return "";
    }

    public static String getMD5Checksum(@NonNull String filename) throws Exception {
        InputStream fis =  new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        do {
            // read returns -1 at end of file; the numRead > 0 guard skips the zero-length reads
            // that would otherwise be passed to update.
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        fis.close();
        byte[] b = complete.digest();
        String result = "";
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero:
            // byte 0x0a becomes 10a and then 0a.
            result += Integer.toString((aB & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    @MRGSPublic
    public static String md5File(@NonNull String filename) {
        try {
            // Any I/O or digest failure is logged and turned into the empty string.
            return getMD5Checksum(filename);
        } catch (Exception e) {
            Log.e("MRGService", e.getMessage(), e);
        }

        return "";
    }

    public static boolean isMd5Hash(@NonNull String md5) {
        boolean result = isHash(md5);
        if(result) {
            // A non-empty all-hex string passes only when it has exactly 32 characters, the length
            // of an MD5 digest in hex.
            result = md5.length() == 32;
        }

        return result;
    }

    static boolean isHash(@NonNull String hash) {
        boolean result = MRGSStringUtils.isNotEmpty(hash);
        if (result) {
            // Accepts upper and lower case hex digits.
            result = Pattern.matches("[a-fA-F0-9]+", hash);
        }

        return result;
    }

    public static String getLastPathComponent(@Nullable String path) {
        if(path == null || path.equals("")) {
            return "";
        }
        // A trailing slash means no last component, so "a/b/" gives the empty string while "a/b/c"
        // gives "c".
        if(path.charAt(path.length() - 1) == '/') {
            return "";
        }

        String[] listComponent = path.split("/");

        // A path made only of slashes splits into no components and also yields the empty string.
        if(listComponent.length == 0) {
            return "";
        }

        return listComponent[listComponent.length - 1];
    }

    public static byte[] sha256(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256");
        md.update(bytes);
        byte[] result = md.digest();

        return result;
    }

    public static byte[] appendBytes(byte[] byte1, byte[] byte2) {
        // Returns a new array holding byte1 followed by byte2; neither input is changed.
        byte[] data = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, data, 0, byte1.length);
        System.arraycopy(byte2, 0, data, byte1.length, byte2.length);

        return data;
    }

    private static byte[] encryptWithKey(@NonNull byte[] clear, @NonNull byte[] key) throws Exception {
        // SHA-256 key
        byte[] bs = 32 != key.length ? sha256(key) : key;

        // Append zero bytes to make size multiple to block size
        int len = clear.length;

        // Always adds 1 to 16 zero bytes: 20 bytes grow to 32, and 16 bytes grow to 32 as well, so
        // input that is already a block multiple still gains a full block.
        int capacity = (len / 16 + 1) * 16;
        byte[] clear1 = appendBytes(clear, new byte[capacity - len]);

        // The same decoded algorithm name is used for the key and for the transformation, so both
        // sides of the crypto stay in step.
        SecretKeySpec keySpec = new SecretKeySpec(bs, getAlgorithm());

        Cipher cipher = Cipher.getInstance(getTransformation());
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        // getOutputSize sizes the buffer for the padded input; doFinal writes its output starting
        // where update stopped.
        byte[] encrypt = new byte[cipher.getOutputSize(clear1.length)];
        int ptLength = cipher.update(clear1, 0, clear1.length, encrypt, 0);
        cipher.doFinal(encrypt, ptLength);

        return encrypt;
    }

    @MRGSInternalUse
    public static byte[] encode(@NonNull byte[] clear, @NonNull byte[] key){
        byte[] encrypt =  null;
        try {
            // Any crypto failure is logged and yields null, so callers must check the result.
            encrypt = encryptWithKey(clear, key);
        } catch (Exception e) {
            Log.e("MRGService", e.getMessage(), e);
        }

        return encrypt;
    }

    @MRGSInternalUse
    public static String encryptForMRGS(@Nullable String in) {
        String out = null;

        // Null or empty input returns null without encrypting.
        if (!MRGSStringUtils.isEmpty(in)) {
            // The key text comes from MRGSDefine and is passed as bytes; keys that are not 32
            // bytes long are hashed to 32 bytes in encryptWithKey.
            final byte[] encrypted = encode(in.getBytes(), MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT).getBytes());

            out = android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
        }

        return out;
    }

    @MRGSInternalUse
    public static String decryptFromMRGS(@Nullable String in) {
        String out = null;

        if (!MRGSStringUtils.isEmpty(in)) {
            // Reverses encryptForMRGS: Base64 without line wrapping, then decode with
            // trailing-zero stripping on.
            final byte[] data = Base64.decode(in, Base64.NO_WRAP);

            final byte[] result = decode(data, MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT).getBytes());

            // A failed decode leaves out as null, the same as empty input.
            if(result != null) {
                out = new String(result);
            }
        }

        return out;
    }

    private static byte[] decryptWithKey(@NonNull byte[] clear, @NonNull byte[] key, boolean cutTheTail) throws Exception {
        // SHA-256 key
        byte[] bs = 32 != key.length ? sha256(key) : key;

        int len = clear.length;

        SecretKeySpec keySpec = new SecretKeySpec(bs, getAlgorithm());

        Cipher cipher = Cipher.getInstance(getTransformation());
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        byte[] encrypt = new byte[cipher.getOutputSize(len)];
        int ptLength = 0;

        ptLength += cipher.update(clear, 0, len, encrypt, 0);
        // ptLength sums the bytes written by update and doFinal, marking the end of real plaintext
        // in the buffer.
        ptLength += cipher.doFinal(encrypt, ptLength);

        // Drop trailing zero padding
        int i = ptLength;
        // Walks back from the end until a non-zero byte; i then indexes that byte, so the copy
        // below keeps i + 1 bytes, dropping the zero padding.
        while (cutTheTail && i > 0) {
            i--;
            if(encrypt[i] != 0) {
                break;
            }
        }

        // With cutTheTail false, i stays at ptLength and copyOfRange clamps the copy to the buffer
        // length, keeping everything.
        return copyOfRange(encrypt, 0, encrypt.length - (encrypt.length - i)  + 1);
    }

    // Encoded names, each char is decoded by shifting it right by two bits
    private static String algorithmCode = "\u0104\u0114\u014c";
    /**
     * Both encoded names are decoded on every call by getAlgorithm and getTransformation.
     */
    private static String transformationCode = "\u0104\u0114\u014c\u00bc\u0114\u010c\u0108\u00bc\u0138\u013c\u0140\u0104\u0110\u0110\u0124\u0138\u011c";

    private static String getAlgorithm() {
        StringBuilder decode = new StringBuilder();
        for (char sim : algorithmCode.toCharArray()) {
            decode.append(Character.toChars(sim >> 2));
        }

        return decode.toString();
    }

    private static String getTransformation() {
        StringBuilder decode = new StringBuilder();
        for (char sim : transformationCode.toCharArray()) {
            decode.append(Character.toChars(sim >> 2));
        }

        return decode.toString();
    }

    private static byte[] copyOfRange(byte[] from, int first, int last) {
        // last is exclusive; a range past the end of from is clamped to the array length instead
        // of failing.
        int len = last - first;

        if(first + len > from.length) {
            len = from.length - first;
        }

        byte[] result = new byte[len];
        System.arraycopy(from, first, result, 0, len);
        return result;
    }

    @MRGSInternalUse
    public static byte[] decode(@NonNull byte[] clear, @NonNull byte[] key, boolean cutTheTail){
        byte[] decrypt =  null;
        try {
            decrypt = decryptWithKey(clear, key, cutTheTail);
        } catch (Exception e) {
            Log.e("MRGService", e.getMessage(), e);
        }

        return decrypt;
    }

    public static byte[] decode(@NonNull byte[] clear, @NonNull byte[] key){
        // Two-argument form always strips trailing zero bytes, matching the padding added by
        // encode.
        return decode(clear, key, true);
    }

    /**
     * Builds a query string with keys sorted case-insensitively; nested maps become prefix[key],
     * lists go through appendListParams, and scalar values are URL-encoded, so {b: 1, a: {x: 2}}
     * gives a[x]=2&b=1.
     */
    public static String formatForHTTP(@Nullable MRGSMap extendedParams, @Nullable String prefix) {
        if (extendedParams == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        List<Map.Entry> list = new LinkedList<>();
        for (Map.Entry entry : extendedParams.entrySet()) {
            list.add(entry);
        }

        Collections.sort(list, new Comparator<Map.Entry>() {
            @Override
            public int compare(Map.Entry entry, Map.Entry t1) {
                return entry.getKey().toString().compareToIgnoreCase(t1.getKey().toString());
            }
        });

        for (Map.Entry entry : list) {
            Object key = entry.getKey();
            Object keyObject = entry.getValue();

            String escapedKey = MRGSURLEncoder.encodeUTF8(key.toString());

            // Entries whose encoded key is empty are dropped entirely.
            if (escapedKey.equals("")) {
                continue;
            }

            if (keyObject instanceof MRGSMap) {
                String tempPrefix;

                if(prefix != null) {
                    tempPrefix = String.format("%s[%s]", prefix, escapedKey);
                } else {
                    tempPrefix = escapedKey;
                }

                // Nested calls keep their trailing '&', so their output joins the next pair
                // without an extra separator.
                sb.append(formatForHTTP((MRGSMap) keyObject, tempPrefix));
            } else if (keyObject instanceof List) {
                String tempPrefix;

                if(prefix != null) {
                    tempPrefix = String.format("%s[%s]", prefix, escapedKey);
                } else {
                    tempPrefix = escapedKey;
                }

                sb.append(appendListParams(tempPrefix, (List)keyObject));
            } else if (keyObject instanceof String || keyObject instanceof Integer || keyObject instanceof Long ||
                    keyObject instanceof Double || keyObject instanceof Float || keyObject instanceof Boolean) {

                String escapedObject = MRGSURLEncoder.encodeUTF8(keyObject.toString());

                try {
                    if (prefix != null) {
                        sb.append(String.format("%s[%s]=%s", prefix, escapedKey, escapedObject));
                        sb.append('&');
                    } else {
                        sb.append(String.format("%s=%s", escapedKey, escapedObject));
                        sb.append('&');
                    }
                }
                catch (Throwable t) {
                    MRGSLog.error("Error in formatting string " + t.getMessage(), t);
                }
            }
            else
                MRGSLog.v("keyObject unknown instanceof");
        }

        // Only the top-level call, with a null prefix, removes the final '&'.
        if(sb.length() > 0 && prefix == null) {
            return sb.substring(0, sb.length() - 1);
        }

        return sb.toString();
    }

    public static MRGSMap fromHTTP(@NonNull String url) {
        String[] parts = url.split("(\\?)|(&)");

        Pattern urlPattern = Pattern.compile("https?://.*");

        MRGSMap result = new MRGSMap();

        for(String part : parts) {
            Matcher matcher = urlPattern.matcher(part);

            // A part that starts with http or https is stored under the key "url"; a later match
            // replaces an earlier one.
            if(matcher.matches()) {
                result.put("url", part);
            }
            else {
                String[] param = part.split("=");
                // Only parts with exactly one '=' and a non-empty value are kept, so "a=" and
                // "a=b=c" are dropped; values stay URL-encoded.
                if(param != null && param.length == 2) {
                    result.put(param[0], param[1]);
                }
            }
        }

        return result;
    }

    private static String appendListParams(@NonNull String escapedKey, @NonNull List params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            // Locale.US keeps the index in ASCII digits whatever the device locale.
            String arrayPrefix = String.format(Locale.US,"%s[%d]", escapedKey, i);

            Object param = params.get(i);
            // Only map elements produce output, as tags[0][id]=5&; elements of other types are
            // skipped without a log.
            if (param instanceof MRGSMap) {
                List<Map.Entry> list = new LinkedList<>();
                for (Map.Entry entry : ((MRGSMap)param).entrySet()) {
                    list.add(entry);
                }

                Collections.sort(list, new Comparator<Map.Entry>() {
                    @Override
                    public int compare(Map.Entry entry, Map.Entry t1) {
                        return entry.getKey().toString().compareToIgnoreCase(t1.getKey().toString());
                    }
                });

                for (Map.Entry entry : list) {
                    sb.append(arrayPrefix)
                            .append(String.format("[%s]=%s", MRGSURLEncoder.encodeUTF8(entry.getKey().toString()), MRGSURLEncoder.encodeUTF8(entry.getValue().toString())))
                    .append("&");
                }
            }
        }

        return sb.toString();
    }

    @MRGSInternalUse
    public static boolean setUserDefaults(String key, int value) {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);

        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    @MRGSPublic
    public static boolean setUserDefaults(String key, long value) {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);

        return editor.commit();
    }

    @MRGSInternalUse
    public static boolean setUserDefaults(String key, boolean value) {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);

        return editor.commit();
    }

    @MRGSInternalUse
    public static boolean setUserDefaults(String key, float value) {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);

        return editor.commit();
    }

    @MRGSInternalUse
    public static boolean setUserDefaults(String key, String value) {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean setUserDefaultsStrings(String key, Set<String> value) {
        final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);

        return editor.commit();
    }

    @MRGSInternalUse
    public static int getUserDefaults(String key, int defValue) {
        try {
            final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
            // Reading a key that was stored with another type throws ClassCastException, which the
            // catch turns into defValue.
            return prefs.getInt(key, defValue);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }

        return defValue;
    }

    @MRGSPublic
    public static long getUserDefaults(String key, long defValue) {
        try {
            final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
            return prefs.getLong(key, defValue);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }

        return defValue;
    }

    @MRGSInternalUse
    public static boolean getUserDefaults(String key, boolean defValue) {
        try {
            final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
            return prefs.getBoolean(key, defValue);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }

        return defValue;
    }

    @MRGSInternalUse
    public static float getUserDefaults(String key, float defValue) {
        try {
            final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
            return prefs.getFloat(key, defValue);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }

        return defValue;
    }

    @MRGSInternalUse
    public static String getUserDefaults(String key, String defValue) {
        try {
            final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
            return prefs.getString(key, defValue);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }

        return defValue;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getUserDefaultsStrings(String key, Set<String> defValue) {
        try {
            final SharedPreferences prefs = MRGSSharedPreferences.newInstance(UserDefKey);
            return prefs.getStringSet(key, defValue);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }

        return defValue;
    }

    public static boolean isPackageInstalled(String packagename) {
        // Relies on MRGService having an application context to query the package manager.
        Context context = MRGService.getAppContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
            // An unknown package throws NameNotFoundException and is reported as not installed.
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getTCFString(Context context) {
        // Reads the default preferences, not the UserDefKey file, and returns the empty string
        // when no TC string is stored.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(MRGS.KEY_IAB_TCF_TC_STRING, "");
    }

    @MRGSPublic
    public static boolean isISRGSupported() {
        return true;
    }
}
