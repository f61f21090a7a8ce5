package games.my.mrgs.internal.lifecycle;

/**
 * The last activity event ActivityLifecycleWatcher saw.
 */
enum LifecycleEvent {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP
}
