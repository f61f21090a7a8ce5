/*
 * Turns raw parcel bytes back into an object through its Creator, and the Parcel is recycled even
 * when reading fails.
 */
package games.my.mrgs.utils;

import android.os.Parcel;
import android.os.Parcelable;

public final class MRGSParcelableUtil {
    private MRGSParcelableUtil() {
    }

    /**
     * Rebuilds an object from bytes that Parcel.marshall produced.
     */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // Unmarshalling leaves the position at the end, so it is rewound before reading.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
