package games.my.mrgs.internal.users;

/**
 * Implemented by a module that wants to hear about the current user; the id is null after logout.
 */
public interface UserChangeListener {

    void onUserChanged(String userId);
}
