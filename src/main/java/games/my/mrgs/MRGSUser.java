package games.my.mrgs;

public interface MRGSUser {
    String getUserId();

    /** Unix seconds of the last login. */
    int getLoginTime();

    /** Unix seconds of the registration. */
    int getRegistrationTime();

    MRGSMap toMap();
}
