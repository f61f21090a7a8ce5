/*
 * Passes the should-show decision on to a base listener that can be swapped or cleared at any time
 * without replacing this wrapper. While no base is set, every notification, local or remote, is
 * reported as not to be shown.
 */
package games.my.mrgs.notifications.internal;

import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;

class OnShouldShowNotificationListenerWrapper implements MRGSPushNotificationHandler.OnShouldShowNotificationListener {
    private MRGSPushNotificationHandler.OnShouldShowNotificationListener base;

    public MRGSPushNotificationHandler.OnShouldShowNotificationListener getBase() {
        return base;
    }

    public void setBase(MRGSPushNotificationHandler.OnShouldShowNotificationListener base) {
        this.base = base;
    }

    @Override
    public boolean onShouldShowNotification(MRGSPushNotification notification,
                                            boolean isLocal) {
        return base != null && base.onShouldShowNotification(notification, isLocal);
    }
}
