/*
 * A ContentProvider whose onCreate runs during application start-up. It hands the context to
 * MRGServiceImpl and hooks the lifecycle watcher, reporting each step to SelfDiagnostics. query,
 * getType and insert return null, and delete and update report 0 rows.
 */
package games.my.mrgs.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.lifecycle.ActivityLifecycleWatcher;
import games.my.mrgs.internal.lifecycle.LifecycleWatcher;

/**
 * Created by the system at application start, before any activity: gives the library its app
 * context and registers the activity lifecycle watcher, so that the app's first start reaches
 * MRGServiceImpl even when MRGService.service is called later. It serves no data.
 */
public final class MRGSInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Logged before the context check, so diagnostics show the provider ran even when it got
        // no context.
        SelfDiagnostics.core.onInitProviderCalled();
        final Context context = getContext();
        if (context == null) {
            // With no context nothing can be set up, and returning false tells the system the
            // provider did not start.
            return false;
        }
        MRGServiceImpl.setAppContext(context);
        final Context appContext = context.getApplicationContext();
        // When the application context is not an Application, only the context is stored and no
        // activity callbacks are registered.
        if (appContext instanceof Application) {
            // The cast on the next line relies on LifecycleWatcher.getInstance() being an
            // ActivityLifecycleWatcher, as its holder creates it.
            SelfDiagnostics.core.onInitProviderCalledWithApp();
            ((ActivityLifecycleWatcher) LifecycleWatcher.getInstance()).registerActivityLifecycle((Application) appContext);
            // Reached only if registration did not throw, so a missing entry here in diagnostics
            // points at the registration.
            SelfDiagnostics.core.initProviderInitializedWatcher();
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
