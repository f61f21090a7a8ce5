package games.my.mrgs.internal.identifier;

/**
 * The app lacks the permission to bind the other apps' shared OpenUDID services.
 */
public final class OpenUDIDServicesPermissionException extends Exception {

    public OpenUDIDServicesPermissionException() {
        super("No permission to reach the shared OpenUDID services.");
    }
}
