/*
 * Implemented by MRGSLifecycleModule with empty defaults; each callback receives the activity
 * concerned.
 */
package games.my.mrgs.internal;

import android.app.Activity;

public interface MRGSLifecycleListener {

    void onAppStart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onAppStop(Activity activity);
}
