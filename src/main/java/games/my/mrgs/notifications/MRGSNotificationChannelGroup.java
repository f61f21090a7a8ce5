/*
 * Immutable id and name pair for a group of notification channels, with no checks on either value.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;

/**
 * MRGS wrapper for the Notification Channel Group class.
 */
public class MRGSNotificationChannelGroup {

    private final String id;
    private final String name;

    public MRGSNotificationChannelGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        // Null fields print as the text null inside quotes.
        return "MRGSNotificationChannelGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
