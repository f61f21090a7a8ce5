package games.my.mrgs.internal.identifier;

/**
 * No other app on the device offers a shared OpenUDID service.
 */
public final class OpenUDIDServicesNotAvailableException extends Exception {

    public OpenUDIDServicesNotAvailableException() {
        super("No shared OpenUDID service is available.");
    }
}
