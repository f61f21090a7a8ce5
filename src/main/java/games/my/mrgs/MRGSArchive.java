/*
 * Serializes a tree of Integer, Long, Double, Boolean, String, Date, MRGSList, MRGSMap, byte[] and
 * Character values into a tagged binary buffer, and reads such buffers back. Writing starts with
 * the header string, stored as a length-prefixed UTF-8 string with no type tag. It then encodes
 * the root value recursively, and each value is preceded by one byte holding its MRGSArchiveType
 * ordinal. Reading checks the header, then walks the same layout with the _position cursor and
 * turns each tag back into a value through _decodeObjectWithType. The static helpers create a
 * fresh instance and call initWithData or initWithObject, which reset the shared buffer and cursor
 * before use.
 */
package games.my.mrgs;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.Date;

public class MRGSArchive {
    /**
     * _bytes and _data always refer to the same array; every method that replaces _data reassigns
     * _bytes right after it.
     */
    private byte[] _bytes;
    private byte[] _data;
    /**
     * When decoding, this is the next byte to read. While encoding it equals _data.length, because
     * each write first grows the array by exactly the bytes it then fills.
     */
    private int _position;
    /**
     * encodeHeader writes this first, and decodeObject compares it by exact string equality; any
     * other header makes decoding return null.
     */
    public final String ARCHIVE_HEADER = "MRGSArchive AKEB 2012";

    /**
     * Root value to encode; only initWithObject sets it, and decoding does not use it.
     */
    private Object _object = null;

    /**
     * Returns null when the header is missing or differs, and also when the root tag is NSNull or
     * out of range.
     */
    public static Object unarchiveObjectWithData(byte[] bytesData) {
        return MRGSArchive.archiveWithData(bytesData).decodeObject();

    }

    /**
     * Produces the header plus the root value in one buffer; a null or unsupported root becomes a
     * single NSNull tag after the header.
     */
    public static byte[] archivedDataWithRootObject(Object customObject) {
        return MRGSArchive.archiveWithObject(customObject).encodeObject();
    }

    public MRGSArchive() {
        super();

    }

    public static MRGSArchive archiveWithData(byte[] bytesData) {
        MRGSArchive archive = new MRGSArchive();
        return archive.initWithData(bytesData);
    }

    public static MRGSArchive archiveWithObject(Object customObject) {
        MRGSArchive archive = new MRGSArchive();
        return archive.initWithObject(customObject);
    }

    /**
     * Reads the caller's array as given; the cursor starts at its first byte, where the header
     * length is expected.
     */
    MRGSArchive initWithData(byte[] bytesData) {
        _object = null;
        _data = bytesData;
        _bytes = _data;
        _position = 0;
        return this;
    }

    /**
     * Starts from an empty array, so the buffer grows only as values are written.
     */
    MRGSArchive initWithObject(Object customObject) {
        _data = new byte[] {};
        _bytes = _data;
        _object = customObject;
        _position = 0;
        return this;
    }

    /**
     * Each constant's wire tag is its ordinal, so Undefined is 0, Int is 9 and Character is 12.
     * Reordering or inserting constants changes these byte values and breaks reading of existing
     * archives.
     */
    public enum MRGSArchiveType {
        dataTypeUndefined, dataTypeNSDictionary, dataTypeNSArray, dataTypeNSString, dataTypeNSDate, dataTypeNSNull, dataTypeTrue, dataTypeFalse, dataTypeDouble, dataTypeInt, dataTypeLong, dataTypeBytes, dataTypeCharacter
    }

    /**
     * dataTypeNSNull and dataTypeUndefined reach the default branch and return null without
     * reading any payload bytes.
     */
    Object _decodeObjectWithType(MRGSArchiveType type) {

        Object value = null;
        switch (type) {
        case dataTypeInt:
            value = this.decodeInt();
            break;
        case dataTypeNSDictionary:
            value = this._decodeDictionary();
            break;
        case dataTypeNSArray:
            value = this._decodeArray();
            break;
        case dataTypeNSString:
            value = this.decodeUTF();
            break;
        case dataTypeNSDate:
            value = this._decodeDate();
            break;
        case dataTypeTrue:
            value = true;
            break;
        case dataTypeFalse:
            value = false;
            break;
        case dataTypeDouble:
            value = this.decodeDouble();
            break;
        // encodeObject writes a Long as a double payload, so the value comes back as a Double, not
        // a Long.
        case dataTypeLong:
            value = this.decodeDouble();
            break;
        case dataTypeBytes:
            value = this._decodeData();
            break;
        case dataTypeCharacter:
            value = this._decodeCharacter();
            break;
        default:
            return null;

        }
        MRGSLog.v("value = " + value);

        return value;

    }

    /**
     * Reads four bytes big-endian, and each byte past the end counts as zero. Example: 00 00 01 2C
     * gives 300.
     */
    int decodeInt() {
        byte[] data = new byte[4];
        data[0] = this.decodeUnsignedChar();
        data[1] = this.decodeUnsignedChar();
        data[2] = this.decodeUnsignedChar();
        data[3] = this.decodeUnsignedChar();

        return ByteBuffer.wrap(data).getInt();
    }

    /**
     * The tag byte is signed, so stored tags 128 to 255 arrive negative. Both those and indexes
     * past the last constant map to dataTypeUndefined and decode to null.
     */
    Object _decodeObject() {
        int typeIndex = this.decodeUnsignedChar();
        MRGSArchiveType[] types = MRGSArchiveType.values();
        MRGSArchiveType type = (typeIndex >= 0 && typeIndex < types.length) ? types[typeIndex] : MRGSArchiveType.dataTypeUndefined;

        return this._decodeObjectWithType(type);
    }

    public Object decodeObject() {
        // A negative header length makes decodeBytes return null, which reaches this point as a
        // null header.
        String header = this.decodeHeader();
        if (header == null) {
            return null;
        }
        if (!header.equals(ARCHIVE_HEADER)) {
            return null;
        }

        return this._decodeObject();
    }

    /**
     * Returns the raw signed byte despite the name. At or beyond the end it returns 0 without
     * moving the cursor, so truncated input reads as zeros instead of throwing.
     */
    byte decodeUnsignedChar() {

        if (_data.length <= _position) {
            return 0;
        }
        return _bytes[_position++];

    }

    /**
     * Doubles are stored little-endian. The first byte read goes to data[7], which undoes the
     * reversal in encodeDouble so that ByteBuffer's big-endian getDouble sees the right layout.
     * Example: stored 00 00 00 00 00 00 F0 3F reads as 1.0.
     */
    double decodeDouble() {

        byte[] data = new byte[8];
        data[7] = _data.length <= _position ? 0 : _bytes[_position++];
        data[6] = _data.length <= _position ? 0 : _bytes[_position++];
        data[5] = _data.length <= _position ? 0 : _bytes[_position++];
        data[4] = _data.length <= _position ? 0 : _bytes[_position++];
        data[3] = _data.length <= _position ? 0 : _bytes[_position++];
        data[2] = _data.length <= _position ? 0 : _bytes[_position++];
        data[1] = _data.length <= _position ? 0 : _bytes[_position++];
        data[0] = _data.length <= _position ? 0 : _bytes[_position++];

        return ByteBuffer.wrap(data).getDouble();

    }

    String decodeHeader() {
        int length = this.decodeInt();

        if (length == 0) {
            return "";
        }

        return this.decodeUTFBytes(length);

    }

    /**
     * A negative length reads as an empty string here, unlike decodeHeader, which passes it on and
     * ends with null.
     */
    String decodeUTF() {

        int length = this.decodeInt();

        if (length <= 0) {
            return "";
        }

        return this.decodeUTFBytes(length);

    }

    /**
     * Returns null when fewer than length bytes remain, and the cursor is then left where it was.
     */
    String decodeUTFBytes(int length) {
        if (length == 0) {
            return "";
        }
        byte[] stringBytes = this.decodeBytes(length);

        String converted = null;
        if (stringBytes != null) {
            try {
                converted = new String(stringBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                Log.e("MRGService", e.getMessage(), e);
            }
        }

        return converted;
    }

    /**
     * The bounds test subtracts instead of adding, so a large length cannot overflow _position +
     * length. On failure nothing is consumed.
     */
    byte[] decodeBytes(int length) {
        if (length < 0 || _data.length - _position < length) {
            return null;
        }
        byte[] subdata = new byte[length];
        System.arraycopy(_data, _position, subdata, 0, length);

        _position += length;

        return subdata;
    }

    /**
     * _encodeDate stored milliseconds times 1000, so the value is cast to long and divided by 1000
     * to get milliseconds back; the result is a java.sql.Date.
     */
    Date _decodeDate() {
        double time = this.decodeDouble();
        return new Date((long) time / 1000);
    }

    /**
     * Stops early when input runs out, so a truncated archive yields a shorter list instead of
     * entries decoded from zero bytes.
     */
    MRGSList _decodeArray() {

        int length = this.decodeInt();
        MRGSList array = new MRGSList();
        for (int i = 0; i < length && _position < _data.length; i++) {
            array.add(this._decodeObject());
        }

        return array;

    }

    /**
     * Layout: first a count of string-keyed pairs, each an untagged length-prefixed UTF-8 key
     * followed by a tagged value. Then a count of int-keyed pairs, each a four-byte key and a
     * tagged value.
     */
    MRGSMap _decodeDictionary() {

        int lengthStringKeys = this.decodeInt();
        MRGSMap array = new MRGSMap();

        for (int i = 0; i < lengthStringKeys && _position < _data.length; i++) {
            String name = this.decodeUTF();
            // The value is still decoded so the cursor stays aligned with the next key; only the
            // pair is dropped.
            if (name == null || name.length() == 0) {
                this._decodeObject();
                continue;
            }

            array.put(name, this._decodeObject());
        }

        int lengthNumericKeys = this.decodeInt();

        for (int i = 0; i < lengthNumericKeys && _position < _data.length; i++) {
            int k = this.decodeInt();
            array.put(k, this._decodeObject());
        }

        return array;
    }

    /**
     * Uses the same bounds rule as decodeBytes. A bad length returns null before any array is
     * allocated, and the length prefix stays consumed.
     */
    byte[] _decodeData() {
        int length = this.decodeInt();
        if (length < 0 || _data.length - _position < length) {
            return null;
        }
        byte[] data = new byte[length];
        byte byteI;
        for (int i = 0; i < length; i++) {
            byteI = this.decodeUnsignedChar();
            data[i] = byteI;
        }

        return data;
    }

    /**
     * The mask keeps the byte unsigned, so a stored 0xE9 gives char 0xE9 instead of a negative
     * value.
     */
    char _decodeCharacter() {
        return (char) (this.decodeUnsignedChar() & 0xFF);
    };

    byte[] appendBytes(byte[] byte1, byte[] byte2) {
        byte[] data = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, data, 0, byte1.length);
        System.arraycopy(byte2, 0, data, byte1.length, byte2.length);

        return data;
    }

    /**
     * Appends length zero bytes by copying the whole buffer into a new array; the caller then
     * fills them starting at _position.
     */
    void _ensureLength(long length) {

        _data = appendBytes(_data, new byte[(int) length]);

        _bytes = _data;

    }

    void encodeUnsignedChar(byte value) {
        this._ensureLength(1);
        _bytes[_position++] = value;
    }

    /**
     * Big-endian through ByteBuffer, matching decodeInt.
     */
    void encodeInt(int value) {
        this._ensureLength(4);

        byte[] bytes = ByteBuffer.allocate(4).putInt(value).array();

        _bytes[_position++] = bytes[0];
        _bytes[_position++] = bytes[1];
        _bytes[_position++] = bytes[2];
        _bytes[_position++] = bytes[3];

    }

    /**
     * ByteBuffer gives big-endian bytes, and they are written here in reverse, so the stored order
     * is little-endian. Example: 1.0 is 3F F0 00 00 00 00 00 00 in ptr and is stored as 00 00 00
     * 00 00 00 F0 3F.
     */
    void encodeDouble(double value) {

        byte[] ptr = new byte[8];

        ByteBuffer.wrap(ptr).putDouble(value);

        this._ensureLength(8);
        _bytes[_position++] = ptr[7];
        _bytes[_position++] = ptr[6];
        _bytes[_position++] = ptr[5];
        _bytes[_position++] = ptr[4];
        _bytes[_position++] = ptr[3];
        _bytes[_position++] = ptr[2];
        _bytes[_position++] = ptr[1];
        _bytes[_position++] = ptr[0];

    }

    /**
     * Moves the cursor to the new end so later writes keep appending after the copied bytes.
     */
    void encodeDataObject(byte[] value) {

        _data = appendBytes(_data, value);
        _bytes = _data;
        _position = _data.length;
    }

    /**
     * With omitType true only the length and the bytes are written; the header and dictionary keys
     * use this because the reader expects no tag there. Null and empty strings both become length
     * 0 and decode as empty strings.
     */
    void _encodeStringWithOmitType(String value, boolean omitType) {

        if (!omitType) {
            byte b = (byte) MRGSArchiveType.dataTypeNSString.ordinal();
            this.encodeUnsignedChar(b);
        }

        if (value == null || value.length() == 0) {
            this.encodeInt(0);
            return;
        }

        byte[] data;
        try {
            data = value.getBytes("UTF-8");
            this.encodeInt(data.length);
            this.encodeDataObject(data);
        } catch (UnsupportedEncodingException e) {
            Log.e("MRGService", e.getMessage(), e);
        }
    }

    /**
     * Stores getTime() times 1000 as a double, and _decodeDate divides by 1000. Example: 1500 ms
     * is stored as 1500000.0.
     */
    void _encodeDate(java.util.Date value) {

        this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeNSDate.ordinal());
        this.encodeDouble(value.getTime() * 1000);

    }

    /**
     * Writes the element count, then each element with its own tag through encodeObject.
     */
    void _encodeArray(MRGSList value) {
        this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeNSArray.ordinal());
        this.encodeInt(value.size());
        for (Object obj : value)

            this.encodeObject(obj);
    }

    void _encodeDictionary(MRGSMap value) {
        this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeNSDictionary.ordinal());

        MRGSList numericKeys = new MRGSList();
        MRGSList stringKeys = new MRGSList();

        // String keys and Integer keys are split into separate sections. Keys of any other type
        // are logged, and their values are left out.
        for (Object key : value.keySet()) {
            if (key instanceof String) {
                stringKeys.add(key);
            } else if (key instanceof Integer) {
                numericKeys.add(key);
            } else {
                MRGSLog.v("Unknow Key Type!");
            }
        }

        // encode string keys
        this.encodeInt(stringKeys.size());

        for (Object strKey : stringKeys) {
            this._encodeStringWithOmitType((String) strKey, true);
            this.encodeObject(value.get(strKey));
        }

        // encode number keys
        this.encodeInt(numericKeys.size());

        for (Object numKey : numericKeys) {
            this.encodeInt((Integer) numKey);
            this.encodeObject(value.get(numKey));
        }
    }

    /**
     * Each byte goes through encodeUnsignedChar, so the buffer grows one byte at a time.
     */
    void _encodeData(byte[] value) {

        this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeBytes.ordinal());
        this.encodeInt(value.length);

        for (int i = 0; i < value.length; i++) {
            this.encodeUnsignedChar(value[i]);
        }

    }

    /**
     * Only the low eight bits of the char are stored. For example, 'A' is stored as 0x41.
     */
    void _encodeCharacter(Character value) {
        this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeCharacter.ordinal());
        this._ensureLength(1);
        _bytes[_position++] = (byte) (char) value;
    }

    /**
     * Types are checked in this order, and a Long gets the Long tag with a double payload. null
     * and any unlisted type, such as Float, become an NSNull tag with no payload.
     */
    void encodeObject(Object value) {

        if (value instanceof Integer) {

            this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeInt.ordinal());
            this.encodeInt((Integer) value);
        } else if (value instanceof Long) {
            this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeLong.ordinal());
            this.encodeDouble((Long) value);
        } else if (value instanceof Double) {
            this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeDouble.ordinal());
            this.encodeDouble((Double) value);
        } else if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            if (b) {
                this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeTrue.ordinal());
            } else {
                this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeFalse.ordinal());
            }
        } else if (value instanceof String) {
            this._encodeStringWithOmitType(value.toString(), false);
        } else if (value instanceof java.util.Date) {
            this._encodeDate((java.util.Date) value);
        } else if (value instanceof MRGSList) {
            this._encodeArray((MRGSList) value);
        } else if (value instanceof MRGSMap) {
            this._encodeDictionary((MRGSMap) value);
        } else if (value instanceof byte[]) {
            this._encodeData((byte[]) value);
        } else if (value instanceof Character) {
            this._encodeCharacter((Character) value);

        } else {
            MRGSLog.v("encodeObject unknow type = " + (value == null ? null : value.getClass().getName()));
            this.encodeUnsignedChar((byte) MRGSArchiveType.dataTypeNSNull.ordinal());
        }

    }

    void encodeHeader() {
        this._encodeStringWithOmitType(ARCHIVE_HEADER, true);
    }

    /**
     * Each call appends another header and root value to the existing buffer instead of starting
     * over.
     */
    public byte[] encodeObject() {
        this.encodeHeader();
        this.encodeObject(_object);

        return _data;
    }

}
