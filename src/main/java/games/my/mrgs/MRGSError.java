/*
 * Carries an error as a domain, an integer code and a text, and lets it pass through Android's
 * Parcel mechanism. writeToParcel writes the three fields, and CREATOR rebuilds an instance
 * through the protected Parcel constructor.
 */
package games.my.mrgs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Class to represent an error from MRGS
 **/
@SuppressWarnings("WeakerAccess")
public class MRGSError implements Parcelable {

    public static String MRGS_DOMAIN = "games.my.mrgs";

    private final String domain;
    private final int code;
    private final String message;

    /**
     * Reads MRGS_DOMAIN when called, so this form gives the same error as passing that domain to
     * the three-argument constructor.
     */
    public MRGSError(int errorCode, String errorText) {
        this(MRGS_DOMAIN, errorCode, errorText);
    }

    public MRGSError(String domain, int errorCode, String errorText) {
        this.domain = domain;
        this.code = errorCode;
        this.message = errorText;
        // Each error built through a public constructor is logged once at verbose level. Errors
        // rebuilt from a Parcel skip this, so unparcelling does not log a second time.
        MRGSLog.vp("MRGSError " + errorText);
    }

    /**
     * Get domain of occurred error
     * @return domain of occurred error
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Get code of occurred error
     * @return code of occurred error
     */
    public int getErrorCode() {
        return code;
    }

    /**
     * Get text of occurred error
     * @return text of occurred error
     */
    public String getErrorText() {
        return message;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order (domain, code, message) must match the read order in the Parcel
        // constructor. If the two differ, fields are read into the wrong slots.
        parcel.writeString(this.domain);
        parcel.writeInt(this.code);
        parcel.writeString(this.message);
    }

    protected MRGSError(Parcel parcel) {
        this.domain = parcel.readString();
        this.code = parcel.readInt();
        this.message = parcel.readString();
    }

    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel source) {
            return new MRGSError(source);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

    @Override
    public String toString() {
        return "MRGSError{" +
                "errorCode=" + code +
                ", errorText='" + message + '\'' +
                ", errorDomain='" + domain + '\'' +
                '}';
    }
}
