package games.my.mrgs;

import games.my.mrgs.internal.MRGSUsersImpl;
import games.my.mrgs.utils.optional.Optional;

/**
 * Interaction with MRGS users: information about current user and active session
 */
public abstract class MRGSUsers {

    /**
     * Volatile so a thread that reads a non-null reference also sees a fully constructed
     * MRGSUsersImpl; the double-checked locking below depends on this.
     */
    private static volatile MRGSUsers instance = null;

    /**
     * The entry point for all users-related service methods.
     *
     * @return users related MRGSUsers instance.
     */
    public static MRGSUsers getInstance() {
        // Copy into a local so the common path does one volatile read and returns the same
        // reference it tested.
        MRGSUsers users = instance;
        if (users == null) {
            synchronized (MRGSUsers.class) {
                // Re-read under the lock, because another thread may have created the instance
                // between the first check and entering the block.
                users = instance;
                if (users == null) {
                    // This is the only assignment to the field, so every caller gets the same
                    // single MRGSUsersImpl.
                    instance = users = new MRGSUsersImpl();
                }
            }
        }
        return users;
    }

    /**
     * Set social network profile information for current user.
     *
     * @param nickname user nickname to set
     */
    public abstract void setNickname(String nickname);

    /**
     * Get current user social network nickname.
     *
     * @return current user social network nickname.
     */
    public abstract String getNickname();

    /**
     * Set social network identifier for current user.
     *
     * @param userId current user social network identifier
     */
    public abstract void setUserId(String userId);

    /**
     * Set user's email.
     *
     * @param email user's email.
     */
    public abstract void setEmail(String email);

    /**
     * Returns current user
     *
     * @return current MRGSUser instance
     */
    public abstract MRGSUser getCurrentUser();

    /**
     * Called for cleanup current user session in MRGS
     */
    public abstract void logoutCurrentUser();

    /**
     * Report cheating to MRGService server
     *
     * @param userId  id of the user
     * @param opus    cheat opus
     * @param details immediate details describing the cheating
     */
    public abstract void markUserAsCheater(int userId, int opus, String details);

    /**
     * Report cheating to MRGService server
     *
     * @param userId id of the user
     * @param opus   cheat opus
     */
    public abstract void markUserAsCheater(int userId, int opus);

    /**
     * Send user data in JSON format to MRGService server to be associated with user identifier
     *
     * @param jsonData data to send
     */
    public abstract void sendUserJsonData(String jsonData);

    /**
     * Get current user identifier.
     *
     * @return current user identifier
     */
    public abstract String getCurrentUserId();

    /**
     * Get current user identifier.
     *
     * @return optional of current user identifier
     */
    public abstract Optional<String> getCurrentUserIdOptional();

    /**
     * Generates user identifier that is used for working with MRGS.
     *
     * @return user identifier
     */
    public abstract String generateUserIdentifier();
}
