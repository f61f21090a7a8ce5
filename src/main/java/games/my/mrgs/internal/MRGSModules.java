package games.my.mrgs.internal;

/**
 * The optional modules, in the order MRGSModulesManager creates them and forwards callbacks. A
 * module whose class is not on the class path is skipped.
 */
public enum MRGSModules {
    BILLING("MRGSBilling", "games.my.mrgs.billing.internal.MRGSBillingModule"),
    FIREBASE("MRGSFirebase", "games.my.mrgs.firebase.internal.MRGSFirebaseModule"),
    NOTIFICATIONS("MRGSNotifications", "games.my.mrgs.notifications.internal.MRGSNotificationsModule");

    public final String moduleName;
    private final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }

    public String fullName() {
        return className;
    }
}
