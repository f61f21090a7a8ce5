/*
 * Carries a single user id through a Parcel. writeToParcel writes it as one string, and the
 * private constructor reads that string back, so both must keep the same order if fields are
 * added.
 */
package games.my.mrgs.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user record stored in mygames.user.dat (see MyGamesUtils).
 */
final class MyGamesUser implements Parcelable {

    final String userId;

    private MyGamesUser(Parcel in) {
        userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<MyGamesUser> CREATOR = new Creator<MyGamesUser>() {
        @Override
        public MyGamesUser createFromParcel(Parcel in) {
            return new MyGamesUser(in);
        }

        @Override
        public MyGamesUser[] newArray(int size) {
            return new MyGamesUser[size];
        }
    };
}
