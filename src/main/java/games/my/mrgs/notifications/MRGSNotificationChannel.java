/*
 * Describes a notification channel as plain values. Id, name and importance are fixed at
 * construction; the others start unset (null or false) and change only through their setters.
 * Nothing in this class validates the values or registers the channel with the system, so whatever
 * is stored here is passed on as given.
 */
package games.my.mrgs.notifications;

import android.app.NotificationManager;

import androidx.annotation.NonNull;

/**
 * MRGS wrapper for the Notification Channel class.
 */
public class MRGSNotificationChannel {

    private final String id;
    private final String name;
    private final int importance;

    private String description;
    /**
     * Group id is a free string; nothing here checks it against any existing group.
     */
    private String group;
    /**
     * Lights and vibration stay false until enabled.
     */
    private boolean lights;
    private boolean vibration;
    /**
     * Name of a raw resource of the app, not a path or URI.
     */
    private String sound;

    /**
     * Creates a channel with the default importance.
     */
    public MRGSNotificationChannel(String id, String name) {
        // IMPORTANCE_DEFAULT is the NotificationManager constant, so importance values follow the
        // platform's scale.
        this(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public MRGSNotificationChannel(String id, String name, int importance) {
        this.id = id;
        this.name = name;
        // Importance is stored as given, with no range check.
        this.importance = importance;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImportance() {
        return importance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean shouldShowLights() {
        return lights;
    }

    public void enableLights(boolean lights) {
        this.lights = lights;
    }

    public boolean shouldVibrate() {
        return vibration;
    }

    public void enableVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    @NonNull
    @Override
    public String toString() {
        // Unset fields print as quoted text, so a missing description shows as description='null'.
        return "MRGSNotificationChannel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", importance=" + importance +
                ", description='" + description + '\'' +
                ", group='" + group + '\'' +
                ", lights=" + lights +
                ", vibration=" + vibration +
                ", sound='" + sound + '\'' +
                '}';
    }
}
