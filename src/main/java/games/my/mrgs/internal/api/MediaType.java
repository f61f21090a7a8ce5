package games.my.mrgs.internal.api;

/**
 * Content types of request bodies. Saved requests store the ordinal (ApiUtils.toJson), so the
 * order of the constants must not change.
 */
public enum MediaType {
    TEXT_PLAIN("text/plain"),
    MULTIPART_FORM("multipart/form-data"),
    APPLICATION_FORM("application/x-www-form-urlencoded"),
    APPLICATION_JSON("application/json");

    private final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
