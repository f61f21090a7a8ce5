package games.my.mrgs.internal.api;

/**
 * HTTP methods; the name is sent as is. Saved requests store the ordinal (ApiUtils.toJson), so the
 * order of the constants must not change.
 */
public enum Method {
    GET,
    HEAD,
    POST,
    DELETE
}
