package games.my.mrgs.internal;

import android.app.Activity;

/**
 * A module that hears the app's lifecycle; it overrides only the callbacks it needs.
 */
public abstract class MRGSLifecycleModule implements MRGSModule, MRGSLifecycleListener {

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }
}
