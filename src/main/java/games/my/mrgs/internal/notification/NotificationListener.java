package games.my.mrgs.internal.notification;

import games.my.mrgs.MRGSMap;

/**
 * Implemented by a module that wants to hear about clicked notifications.
 */
public interface NotificationListener {

    void onNotificationClicked(MRGSMap data);
}
